package app.errors;

public enum ErrorReason {

    FAILED_EXTRACT_ENCRYPTED_DATA,

    FAILED_STORE_ENCRYPTED_DATA
}
