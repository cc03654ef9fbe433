/*
 * An empty class, with no fields and no methods.
 */
package com.zendemex.ws.bean;

public class DrawDetailParser {
}
