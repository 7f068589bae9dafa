/*
 * Holds one camera's name and id as two public, mutable string fields.
 */
package com.demo.selfqrcode;

public class CPPCam {
    public String name;
    public String id;
}
