package com.velrinex.special;

/**
 * One special of a list (id and image); the same shape as SpecialAllInfo.
 */
public class SpecialInfo extends SpecialAllInfo {
}
