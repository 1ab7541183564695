package com.melneren.evphv.common.generic;

/**
 * Carries a ResultCode, a message and an extended message (for a server error: its code and its
 * statement) to the place that reports the outcome.
 */
public class EvphvException extends Exception {

    private ResultCode _resultCode = ResultCode.NG;
    private String _messageEx = null;

    public EvphvException() {
        super();
    }

    public EvphvException(ResultCode resultCode) {
        super();
        _resultCode = resultCode;
    }

    public EvphvException(ResultCode resultCode, String message) {
        super(message);
        _resultCode = resultCode;
    }

    public EvphvException(ResultCode resultCode, String message, String messageEx) {
        super(message);
        _resultCode = resultCode;
        _messageEx = messageEx;
    }

    public ResultCode getResultCode() {
        return _resultCode;
    }

    public String getMessageEx() {
        return _messageEx;
    }
}
