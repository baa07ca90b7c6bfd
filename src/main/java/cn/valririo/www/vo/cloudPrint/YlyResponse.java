/*
 * A generic holder whose body type T is chosen by the caller, so each use decides what the body
 * holds.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

/** Reply of the Yilianyun cloud printer API: error "0" is success, body the result. */
public class YlyResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String error;

    public YlyResponse() {
    }

    /**
     * The field keeps its underscore name while its accessors are getErrorDescription and
     * setErrorDescription, so the bean property name differs from the field name.
     */
    private String error_description;

    private T body;

    public String getErrorDescription() {
        return error_description;
    }

    public void setErrorDescription(String errorDescription) {
        this.error_description = errorDescription;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
