/* Plain stand-in for AMap's PoiItemDetail: the callers use it as a callback parameter type only. */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
