package scan.elements;

import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeMap;

import jess.Fact;

/**
 * A fact of the scenario as a map of named variables, with the module and template of its name
 * (MODULE::TEMPLATE).
 */
public class Element implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected HashMap<String,Variable> var_map;
    protected String module;
    protected String template;

    public Element()
    {
        this(new HashMap<String,Variable>(), "MAIN", "");
    }

    public Element(HashMap<String,Variable> var_map, String module, String template)
    {
        this.var_map = var_map;
        this.module = module;
        this.template = template;
    }

    /**
     * Each slot of the fact becomes a variable. A name without a module is in Jess's MAIN module.
     */
    public Element(Fact fact)
    {
        this();
        String[] name = fact.getName().split("::");
        module = name.length > 1 ? name[0] : "MAIN";
        template = name[name.length - 1];
        for (String slot : fact.getSlotNames())
            var_map.put(slot, new Variable(slot, fact.getSlotValue(slot)));
    }

    public HashMap<String,Variable> getVarMap()
    {
        return var_map;
    }

    public Object getVariable(String name)
    {
        Variable var = var_map.get(name);
        return var == null ? null : var.getValue();
    }

    /**
     * The value goes into a new Variable that keeps the old one's decision: a copied architecture
     * shares its Variables with the one it was copied from, so none is changed in place.
     */
    public void setVariable(String name, Object value)
    {
        Variable old = var_map.get(name);
        var_map.put(name, new Variable(name, old == null ? null : old.getDecision(), value));
    }

    public String getVariableAsString(String name)
    {
        return Variable.format(getVariable(name));
    }

    /**
     * The slots are written in name order, so equal elements give equal strings.
     */
    public String toFactString()
    {
        String text = "(" + module + "::" + template;
        for (Variable var : new TreeMap<String,Variable>(var_map).values())
            text += " " + var;
        return text + ")";
    }

    public void clear()
    {
        var_map.clear();
    }
}
