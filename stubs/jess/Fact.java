// Stand-in for the Jess rule engine's Fact, which no package registry serves. It only holds a
// fact's name (such as MANIFEST::ARCHITECTURE) and its slot values in order; there is no rule
// engine behind it. scan.SCAN fills it from the scenario file.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Fact implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final LinkedHashMap<String,Object> slots = new LinkedHashMap<String,Object>();

    public Fact(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<String> getSlotNames()
    {
        return new ArrayList<String>(slots.keySet());
    }

    public Object getSlotValue(String slot)
    {
        return slots.get(slot);
    }

    public void setSlotValue(String slot, Object value)
    {
        slots.put(slot, value);
    }
}
