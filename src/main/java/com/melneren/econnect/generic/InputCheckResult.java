/*
 * Result of EvUtils.validateInput: passed, UTF-8 round-trip failure, or grapheme count out of
 * range.
 */
package com.melneren.econnect.generic;

public enum InputCheckResult {
    /** 正常 */
    OK,
    /** エンコードエラー */
    ENCODING_ERROR,
    /** サイズエラー */
    LENGTH_ERROR;
}
