/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): a point of interest tapped on
 * the map, as MKMapViewListener.onClickMapPoi receives it. The stand-in map shows no points of
 * interest, so none is ever made; no member of it is read.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
