package app.errors;

public enum ErrorType {

    ENCRYPTION_EXCEPTION
}
