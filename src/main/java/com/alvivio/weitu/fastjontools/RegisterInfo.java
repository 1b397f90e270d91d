package com.alvivio.weitu.fastjontools;

/**
 * Reply holding only a Return code and Detail text.
 */
public class RegisterInfo extends CommonInfo_DetailReturn {
}
