/*
 * Wraps a nested Result, which holds an authorization string, a GMT date string and an upload URL,
 * in one outer serializable bean. The outer field stays null until setResult is called, so readers
 * check getResult before reaching into it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class FileAuthSuccessResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private FileAuthSuccessResponse.Result result;

    public FileAuthSuccessResponse() {
    }

    public FileAuthSuccessResponse.Result getResult() {
        return result;
    }

    public void setResult(FileAuthSuccessResponse.Result result) {
        this.result = result;
    }

    /**
     * A static nested class, so it can be built and serialized without an outer instance; its
     * three string fields are stored with no checks.
     */
    public static class Result implements Serializable {
        private String authorization;
        private String gmtDate;
        private String uploadUrl;

        public String getAuthorization() {
            return authorization;
        }

        public void setAuthorization(String authorization) {
            this.authorization = authorization;
        }

        public String getGmtDate() {
            return gmtDate;
        }

        public void setGmtDate(String gmtDate) {
            this.gmtDate = gmtDate;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }


    }
}
