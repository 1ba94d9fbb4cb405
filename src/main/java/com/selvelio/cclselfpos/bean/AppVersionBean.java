package com.selvelio.cclselfpos.bean;

/**
 * Reply of /api/software/update: {success, result{packageName, appVersion, downloadUrl}}.
 */
public class AppVersionBean {
    private boolean success;
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String packageName;
        private String appVersion;
        private String downloadUrl;

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
