/*
 * Unpacks the three standard keys of an SDK result map into fields that PayResult and AuthResult
 * read through the getters; any other keys are dropped.
 */
package com.common.library.util.ali;

import java.util.Map;

/**
 * What PayTask.payV2 and AuthTask.authV2 both return: a map of resultStatus, result and memo. A
 * null map leaves all three null.
 */
public class AliResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliResult(Map<String, String> rawResult) {
        // A null map returns early, so every getter then returns null instead of failing.
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
