// Stand-in for the Baidu map SDK 2.x (a renderer): the map manager's listener; nothing reports to it here.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
