package com.tencent.tp;

/**
 * Base of the Java methods the protection library calls back into.
 */
public class JavaMethodBase
{
}
