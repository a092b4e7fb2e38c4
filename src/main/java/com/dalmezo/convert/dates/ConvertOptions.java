package com.dalmezo.convert.dates;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ruling geometry of a document: one list of Gap per page, vertical and horizontal.
 * insertionPoints is the vertical list (the rulings that split words).
 */
public class ConvertOptions implements Serializable
{
    public ArrayList verticalLines = new ArrayList();
    public ArrayList horizontalLines = new ArrayList();
    public ArrayList insertionPoints = verticalLines;
}
