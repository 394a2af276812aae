/*
 * Pairs a row number with a string value, as an immutable value object.
 */
package ralmeLor.clientDataModels

data class DisplayCommand (val Row : Int, val Value : String)
