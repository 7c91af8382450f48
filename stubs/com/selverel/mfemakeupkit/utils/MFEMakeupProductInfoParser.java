// Stand-in for the make-up SDK's MFEMakeupProductInfoParser (SDK not served by any registry; the parser is native): keeps the product JSON
// it is given.
package com.selverel.mfemakeupkit.utils;

public final class MFEMakeupProductInfoParser {
    private MFEMakeupProductInfoParser() {
    }

    public static Result parse(String json) {
        return new Result(json);
    }

    public static final class Result {
        private final String json;

        public Result(String json) {
            this.json = json;
        }

        public String getJson() {
            return json;
        }
    }
}
