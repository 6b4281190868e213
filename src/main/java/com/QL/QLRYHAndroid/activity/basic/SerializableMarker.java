package com.QL.QLRYHAndroid.activity.basic;

import java.io.Serializable;

/**
 * 类说明: 可序列化
 */

public class SerializableMarker implements Serializable {

}
