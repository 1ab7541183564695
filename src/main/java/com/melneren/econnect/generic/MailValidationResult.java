package com.melneren.econnect.generic;

/**
 * Outcome of EvUtils.validateMailAddress, which checks in this order: required, length, "@",
 * encoding.
 */
public enum MailValidationResult {
    /** 正常 */
    OK,
    /** 未入力エラー */
    REQUIRE_ERROR,
    /** サイズエラー */
    LENGTH_ERROR,
    /** アットマークなし */
    AT_ERROR,
    /** エンコードエラー */
    ENCODING_ERROR;
}
