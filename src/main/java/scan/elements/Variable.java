package scan.elements;

import java.io.Serializable;
import java.util.List;

import scan.decisions.Decision;

/**
 * A named value of an element, with the decision that sets it (null when no decision does).
 */
public class Variable implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Decision decision;
    private final Object value;

    public Variable(String name, Object value)
    {
        this(name, null, value);
    }

    public Variable(String name, Decision decision, Object value)
    {
        this.name = name;
        this.decision = decision;
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public Decision getDecision()
    {
        return decision;
    }

    /**
     * Fact syntax: a list is written space separated and a missing value as nil.
     */
    static String format(Object value)
    {
        if (value == null)
            return "nil";
        if (!(value instanceof List))
            return value.toString();
        String text = "";
        for (Object item : (List<?>) value)
            text += (text.isEmpty() ? "" : " ") + format(item);
        return text;
    }

    public String toString()
    {
        return "(" + name + " " + format(value) + ")";
    }
}
