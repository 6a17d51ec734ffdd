package com.alleno.touchooplayer.MainEngine;

/**
 * a class to handle numeric values
 * can return int or float value from string
 * or return string depend on it's type.
 */
public final class NumericValue
{
    private boolean isInteger;
    private Object value;

    /**
     * Throws when s does not parse as the chosen type, for example "2.5" with is_integer true.
     */
    public NumericValue(boolean is_integer, String s){
        isInteger = is_integer;

        if (isInteger)
        {
            value = new Integer(s);
        } else
        {
            value = new Float(s);
        }
    }//end of constructor

    public final Integer asInteger()
    {
        if (isInteger)
        {
            return (Integer)value;
        } else
        {
            float f=(Float)value;
            // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
            return new Integer(Math.round(f));
        }
    }


    public final Float asFloat()
    {
        if (!isInteger)
        {
            return (Float)value;
        } else
        {   int i=(Integer)value;

            // Integers above 2^24 may lose precision as a float.
            return new Float(i);
        }
    }

    @Override
    public final String toString()
    {
        return value != null ? isInteger?
                ((Integer)value).toString():(
                (Float)value).toString() : "";
    }
}
