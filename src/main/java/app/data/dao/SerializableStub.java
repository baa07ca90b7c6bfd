package app.data.dao;

import java.io.Serializable;

public class SerializableStub implements Serializable {

    private static final long serialVersionUID = -5214226247212182608L;

    /**
     * Throwing null raises a NullPointerException on every call.
     */
    public String getText() {
        throw null;
    }
}
