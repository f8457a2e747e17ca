package scan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.elements.Constellation;
import scan.results.Result;
import scan.results.ResultCollection;

/**
 * Evaluates architectures with a parametric model whose parameters are facts of the scenario file
 * (ORBIT, PAYLOAD, CONTRACT-MODALITY, FRACTIONATION, GROUND-SEGMENT). For each constellation with at
 * least one payload, with n = num-planes x num-sats-per-plane satellites:
 *   cost per satellite = sum of its payloads' cost + the cost of its ISL payload, if any
 *                        + (bus-cost + launch-cost of its orbit) x bus-factor of its contract
 *                          modality x (1 + daughter-factor of the fractionation strategy when its
 *                          payload-allocation contains the digit 2)
 *   coverage = min(1, n x coverage of its orbit)
 * lifecycle cost = sum of n x cost per satellite + ground stations x the ground-station cost
 *                  + user ground stations x the user-ground-station cost
 * benefit = sum over the PAYLOAD facts of value x the best coverage among the constellations that
 *           carry that payload.
 */
public class ArchitectureEvaluator
{
    private static final ArchitectureEvaluator instance = new ArchitectureEvaluator();

    private List<Architecture> population = new ArrayList<Architecture>();

    public static ArchitectureEvaluator getInstance()
    {
        return instance;
    }

    public void reset()
    {
        getResourcePool().reset();
    }

    public ResourcePool getResourcePool()
    {
        return ArchTradespaceExplorer.getInstance().resource;
    }

    public void setPopulation(List<Architecture> population)
    {
        this.population = population;
    }

    public ResultCollection evaluatePopulation() throws Exception
    {
        for (Architecture arch : population)
            evaluateArchitecture(arch);
        return new ResultCollection(population);
    }

    public Result evaluateArchitecture(Architecture arch) throws Exception
    {
        String key = arch.toDecisionString() + " (payload-allocation " + arch.getVariableAsString("payload-allocation") + ")";
        Result result = getResourcePool().get(key);
        if (result == null)
        {
            result = computeResult(arch);
            getResourcePool().put(key, result);
        }
        arch.result = result;
        return result;
    }

    @SuppressWarnings("unchecked")
    private Result computeResult(Architecture arch) throws Exception
    {
        double cost = 0;
        HashMap<String,Double> best_coverage = new HashMap<String,Double>();
        String fractionation = (String) arch.getVariable("fractionation-strategy");
        for (Constellation cons : arch.getConstellations())
        {
            List<String> payloads = new ArrayList<String>((List<String>) cons.getVariable("payload"));
            if (payloads.isEmpty())
                continue;
            String orbit = (String) cons.getVariable("orbit");
            int sats = Integer.parseInt((String) cons.getVariable("num-planes"))
                    * Integer.parseInt((String) cons.getVariable("num-sats-per-plane"));
            double bus = (parameter("ORBIT", orbit, "bus-cost") + parameter("ORBIT", orbit, "launch-cost"))
                    * parameter("CONTRACT-MODALITY", (String) cons.getVariable("contract-modality"), "bus-factor");
            if (cons.getVariable("payload-allocation").toString().contains("2"))
                bus *= 1 + parameter("FRACTIONATION", fractionation, "daughter-factor");
            if (cons.getVariable("isl-payload") != null)
                payloads.add((String) cons.getVariable("isl-payload"));
            double payload_cost = 0;
            double coverage = Math.min(1, sats * parameter("ORBIT", orbit, "coverage"));
            for (String payload : payloads)
            {
                payload_cost += parameter("PAYLOAD", payload, "cost");
                if (!best_coverage.containsKey(payload) || best_coverage.get(payload) < coverage)
                    best_coverage.put(payload, coverage);
            }
            cost += sats * (payload_cost + bus);
        }
        cost += ((List<?>) arch.getVariable("ground-stations")).size() * parameter("GROUND-SEGMENT", "ground-station", "cost")
                + ((List<?>) arch.getVariable("user-ground-stations")).size() * parameter("GROUND-SEGMENT", "user-ground-station", "cost");

        double benefit = 0;
        for (Fact f : SCAN.facts)
            if (f.getName().equals("PAYLOAD") && best_coverage.containsKey(f.getSlotValue("name")))
                benefit += ((Number) f.getSlotValue("value")).doubleValue() * best_coverage.get(f.getSlotValue("name"));
        return new Result(benefit, cost);
    }

    /**
     * The value of a slot of the parameter fact of that template and name.
     */
    private double parameter(String template, String name, String slot) throws Exception
    {
        for (Fact f : SCAN.facts)
            if (f.getName().equals(template) && f.getSlotValue("name").equals(name))
                return ((Number) f.getSlotValue(slot)).doubleValue();
        throw new Exception("No " + template + " fact named " + name);
    }
}
