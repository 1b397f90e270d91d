package com.alvivio.weitu.fastjontools;

/**
 * Paged reply envelope (Return, Detail, Data, totalPage): the same shape as HomePageCommonInfo.
 */
public class CommonInfo_DetailReturnTotalPageData extends HomePageCommonInfo {
}
