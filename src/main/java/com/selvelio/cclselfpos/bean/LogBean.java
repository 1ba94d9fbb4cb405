/*
 * Holds the log-upload check reply as plain fields with getters only, and no setters or
 * constructor; the nested result carries an id and a date range as unparsed strings.
 */
package com.selvelio.cclselfpos.bean;

/**
 * Reply of /api/log/upload/check: {success, result{id, startDate, endDate}}, dates "yyyy-MM-dd".
 */
public class LogBean {
    private boolean success;
    /**
     * Null unless filled from outside, so callers must check it before reading id or the dates.
     */
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String startDate;
        private String endDate;

        public String getId() {
            return id;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
