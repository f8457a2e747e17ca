package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;

/**
 * The decisions of the scenario file, linked by their post-decisions; the first is the root.
 */
public class DecisionTree
{
    private static final DecisionTree instance = new DecisionTree();

    private List<Decision> decisions = new ArrayList<Decision>();

    public static DecisionTree getInstance()
    {
        return instance;
    }

    /**
     * Replaces the decisions with those of the DECISION facts, each built by the class in
     * scan.decisions that its class slot names.
     */
    public void setDecisions(List<Fact> facts) throws Exception
    {
        decisions = new ArrayList<Decision>();
        for (Fact f : facts)
            decisions.add((Decision) Class.forName("scan.decisions." + f.getSlotValue("class"))
                    .getConstructor(Fact.class).newInstance(f));
    }

    public Decision getRoot()
    {
        return decisions.get(0);
    }

    public List<Decision> getDecisions()
    {
        return decisions;
    }

    public Decision getDecision(String name)
    {
        for (Decision d : decisions)
            if (d.getDecisionName().equals(name))
                return d;
        return null;
    }

    /**
     * Links each decision to those named in its post-decisions slot, gives each decision's
     * variable of the reference architecture that decision (copies of it carry it), then lets
     * every decision read its values from the reference architecture.
     */
    @SuppressWarnings("unchecked")
    public void initializeRefArch(Architecture ref_arch) throws Exception
    {
        for (Decision d : decisions)
        {
            List<String> post = (List<String>) d.getVariable("post-decisions");
            if (post != null)
                for (String name : post)
                {
                    d.addPostDecision(getDecision(name));
                    getDecision(name).addPreDecision(d);
                }
            d.getEmptyValue(ref_arch);
        }
        getRoot().recursiveInitialize(ref_arch);
    }
}
