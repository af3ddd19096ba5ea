/*
 * Serializable type with no fields or methods of its own.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

public class TaskInfoBean implements Serializable {
}
