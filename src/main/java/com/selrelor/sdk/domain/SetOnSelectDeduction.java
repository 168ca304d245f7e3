/*
 * Callback that hands the chosen DeductionInfo back to the caller.
 */
package com.selrelor.sdk.domain;

/**
 * 选中抵扣券回调
 */
public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfo deductionInfo);
}
