/*
 * Holds one architecture-wide fractionation strategy, chosen from "all-mothers" and
 * "mother-daughter". initializeValues adds these two values to the pool that random picks,
 * mutation and consistency checks all read. Mutation always moves to a different pool entry, and
 * repair only replaces a value that is outside the pool. In crossover, a child inherits a parent's
 * strategy only when its payload-allocation passes a digit test; otherwise it is set to
 * "all-mothers".
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;

public class FractionationStrategyDecision extends Decision {
   
   
    /**
     * Empty until initializeValues runs. rnd.nextInt on a size of 0 throws
     * IllegalArgumentException, so random picks and mutation need initialization first.
     */
    private final List<String> frac_strategies = new ArrayList<String>();
   
    /**
     * Constructor
     * @param f to be passed to decision
     * @throws Exception Decision constructor
     */  
    public FractionationStrategyDecision(Fact f) throws Exception
    {
        super(f);
    }
   
       
    /**
     * Initialize available values
     * @param ref_arch not used here
     * @throws Exception never
     */
    @Override
    public void initializeValues(final Architecture ref_arch) throws Exception
    {
        frac_strategies.add("all-mothers");
        frac_strategies.add("mother-daughter");
    }
    
    /**
     * Sets a random value for fractionation-strategy
     * @param arch random architecture
     * @throws Exception getVariable
     */
    @Override
    public void getRandomValue(final Architecture arch) throws Exception
    {
        arch.setVariable(name, getIndividualRandomValue());
    }
   
     private String getIndividualRandomValue() throws Exception {
         // Uniform pick from the pool, so each of the two strategies has probability 1/2.
         return frac_strategies.get(rnd.nextInt( frac_strategies.size()));
     }
   
    /**
     * Set mutation on fractionation strategy
     * @param arch mutated architecture
     * @throws Exception getVariable
     */
    @Override
    public void mutateDecisionValue(final Architecture arch) throws Exception {
        String fs = (String) arch.getVariable("fractionation-strategy");
        int n;
        // Redraws until the pick differs, without case, from the current value, so with two
        // strategies the result is always the other one.
        do { n = rnd.nextInt(frac_strategies.size()); } while (frac_strategies.get(n).equalsIgnoreCase(fs));
        arch.setVariable(name, frac_strategies.get(n));
    } 
   
   
     /**
      * In this case only the proper values are inserted, really no need for more
      * @param arch to be repaired
      * @throws Exception getVariable
      */
    @Override
    protected void repairDecisionValue(final Architecture arch) throws Exception {
        String fs = (String) arch.getVariable("fractionation-strategy");
        // A value already in the pool is kept. Anything else, including null, is replaced by a
        // random strategy.
        if (checkIndConsistency(fs)) return;
        arch.setVariable(name, getIndividualRandomValue());
    }
   
   
    @SuppressWarnings("unchecked")
    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        for (Architecture c : children) {
           
            ArrayList<Long> child_pay_alloc = (ArrayList<Long>) c.getVariable("payload-allocation");
            System.out.println(child_pay_alloc);
            // The slot count comes from each child's own orbital-slots, not from the parents.
            final int N_orb_slots = ((ArrayList<String>) c.getVariable("orbital-slots")).size();
           
            boolean exists_cons_more_one_sat = false;
           
            // Looks, from index 1 onward, for a slot whose allocation entry prints with the digit
            // 2 in it; index 0 is never examined.
            for (int i=1; i<N_orb_slots; ++i)
                if (child_pay_alloc.get(i).toString().contains("2")) {
                    exists_cons_more_one_sat = true;
                    break;
                }
           
            // When such a slot exists, the child copies the father's or the mother's strategy with
            // equal chance; otherwise it gets "all-mothers".
            if (exists_cons_more_one_sat) 
                if (rnd.nextInt(2) == 1) {
                    c.setVariable(name, father.getVariable(name));
                } else {
                    c.setVariable(name, mother.getVariable(name));
                }
            else c.setVariable(name, "all-mothers");
        }
    }
   
   
    @Override
    protected List<DecisionOption> listDecisionOptions(final Architecture arch) throws Exception {
        return new ArrayList<DecisionOption>();
    }
   
    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception
    {
    }
   
   
    @Override
    public boolean checkConsistency(final Architecture arch) throws Exception {
        String fs = (String) arch.getVariable("fractionation-strategy");       
        return checkIndConsistency(fs);
    }
   
    private boolean checkIndConsistency(String fs) {
        boolean ret = false;
        // Case-insensitive membership test: "All-Mothers" passes, while null matches no entry and
        // fails.
        for (String frac_strategy: frac_strategies)
           ret = ret || frac_strategy.equalsIgnoreCase(fs);
       
        return ret;
    }
}
