package scan.elements;

import java.util.HashMap;

/**
 * The satellites of one orbital slot of an architecture, with the payloads they carry.
 */
public class Constellation extends Element
{
    private static final long serialVersionUID = 1L;

    public Constellation(HashMap<String,Variable> var_map)
    {
        super(var_map, "MANIFEST", "CONSTELLATION");
    }
}
