/*
 * Lists Firebase Auth error names with a numeric code string for each and looks a code up by name;
 * ERROR_INTERNAL_ERROR serves as the result for any name not listed.
 */
package com.brareno.ui.activity.firebase;

/** Maps Firebase Auth error names to their numeric codes. */
public enum FirebaseErrorCode {

    ERROR_INVALID_CUSTOM_TOKEN("17000"),

    ERROR_CUSTOM_TOKEN_MISMATCH("17002"),

    ERROR_INVALID_CREDENTIAL("17004"),

    ERROR_USER_DISABLED("17005"),

    ERROR_OPERATION_NOT_ALLOWED("17006"),

    ERROR_EMAIL_ALREADY_IN_USE("17007"),

    ERROR_INVALID_EMAIL("17008"),

    ERROR_WRONG_PASSWORD("17009"),

    ERROR_TOO_MANY_REQUESTS("17010"),

    ERROR_USER_NOT_FOUND("17011"),

    ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL("17012"),

    ERROR_REQUIRES_RECENT_LOGIN("17014"),

    ERROR_PROVIDER_ALREADY_LINKED("17015"),

    ERROR_NO_SUCH_PROVIDER("17016"),

    ERROR_INVALID_USER_TOKEN("17017"),

    ERROR_NETWORK_REQUEST_FAILED("17020"),

    ERROR_USER_TOKEN_EXPIRED("17021"),

    ERROR_INVALID_API_KEY("17023"),

    ERROR_USER_MISMATCH("17024"),

    ERROR_CREDENTIAL_ALREADY_IN_USE("17025"),

    ERROR_WEAK_PASSWORD("17026"),

    ERROR_APP_NOT_AUTHORIZED("17028"),

    ERROR_NO_SIGNED_IN_USER("17495"),

    /** Fallback for any error name not listed here. */
    ERROR_INTERNAL_ERROR("17499");

    /**
     * Public and non-final; it holds the string given to the constructor, and getErrorCode returns
     * it.
     */
    public String code;


    FirebaseErrorCode(String in_code)
    {
        code = in_code;
    }

    /**
     * Searches values() linearly and compares each constant's name exactly, including case. For
     * example, "ERROR_USER_NOT_FOUND" returns that constant's code. An unknown name, or null
     * (equals(null) is false), falls through to ERROR_INTERNAL_ERROR's code.
     */
    public static String getErrorCode(String in_code)
    {
        FirebaseErrorCode[] errorCodes = FirebaseErrorCode.values();

        for(FirebaseErrorCode t_error : errorCodes) {

            if(t_error.toString().equals(in_code)) {
                return t_error.code;
            }
        }

        //if not found
        return ERROR_INTERNAL_ERROR.code;

    }


}
