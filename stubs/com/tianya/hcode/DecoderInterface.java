/*
 * Stand-in for the outside H-code decoder library (com.tianya.hcode), which no registry serves.
 * The app uses this interface only as the type of GVariables.gHCode, which it never sets.
 */
package com.tianya.hcode;

public interface DecoderInterface {
}
