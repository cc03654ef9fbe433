/*
 * A menu entry: a nullable title, an icon resource id and an action to run.
 */
package com.zendemex.ws.bean

class MyFuncationEntity(val title: String?, val res: Int, val action: () -> Unit)
