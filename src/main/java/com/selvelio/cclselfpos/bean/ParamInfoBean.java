/*
 * Mirrors the parameter-download reply as three nested read-only levels that end in code/value
 * string pairs. A caller walks result, then customParam, then paramList.
 */
package com.selvelio.cclselfpos.bean;

import java.util.List;

/**
 * Reply of /api/hardware/param/download:
 * {success, result{customParam{paramList[{paramCode, paramValue}]}}}.
 */
public class ParamInfoBean {
    private boolean success;
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private CustomParamBean customParam;

        public CustomParamBean getCustomParam() {
            return customParam;
        }
    }

    public static class CustomParamBean {
        /**
         * Any level of this chain may be null if it was not filled, and the list may be empty, so
         * each step needs a check before the list is iterated.
         */
        private List<ParamListBean> paramList;

        public List<ParamListBean> getParamList() {
            return paramList;
        }
    }

    public static class ParamListBean {
        private String paramCode;
        private String paramValue;

        public String getParamCode() {
            return paramCode;
        }

        public String getParamValue() {
            return paramValue;
        }
    }
}
