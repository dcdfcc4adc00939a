/*
 * Stand-in for the Baidu map SDK's coordinate systems (com.baidu.mapapi.CoordType).
 */
package com.baidu.mapapi;

public enum CoordType {
    /** Baidu's own longitude/latitude system. */
    BD09LL
}
