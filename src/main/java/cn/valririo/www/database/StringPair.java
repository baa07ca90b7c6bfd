/*
 * Serializable holder for two strings that exposes only getters; the fixed serialVersionUID keeps
 * serialized forms compatible across changes to the class.
 */
package cn.valririo.www.database;

import java.io.Serializable;

public class StringPair implements Serializable {
    private static final long serialVersionUID = -5214226247212182608L;

    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
