/*
 * Declares DataCenter with no fields or methods.
 */
package com.zalvafen.heartlinkworld.ui.manager;

public class DataCenter {
}
