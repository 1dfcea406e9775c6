/*
 * Only narrows AliResult to pay results; read getResultStatus to learn the outcome.
 */
package com.common.library.util.ali;

import java.util.Map;

/**
 * The map PayTask.payV2 returns; resultStatus "9000" means paid.
 */
public class PayResult extends AliResult {

    public PayResult(Map<String, String> rawResult) {
        super(rawResult);
    }
}
