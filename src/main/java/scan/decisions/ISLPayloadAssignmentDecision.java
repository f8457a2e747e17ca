/*
 * Keeps an integer flag for each orbital slot, tied to that slot's payload-assignment value: 0
 * where the slot has no payload. Random draws give 0 or 1 only where the payload value has two or
 * more set bits. Random generation, mutation and crossover all build the flags from
 * payload-assignment. Crossover passes each child through repairDecisionValue, which enforces the
 * same rule as checkConsistency: an empty slot must hold 0. initializeValues does nothing, so no
 * call order is required.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

public class ISLPayloadAssignmentDecision extends Decision {
    
	/**
	 * @param f fact
	 * @throws Exception constructor
	 */
	public ISLPayloadAssignmentDecision(Fact f) throws Exception {
	    super(f);
	}

	
	/**
	 * @param ref_arch architecture used as reference
	 * @throws Exception never
	 */
    @Override
    public void initializeValues(final Architecture ref_arch) throws Exception {
    
        // Not needed 
    }
	
    /**
     * This sets a random value for a slot depending on the value in payload-assignment
     * @param arch random architecture
     * @throws Exception getVariable
     */
    @SuppressWarnings("unchecked")
	@Override
    public void getRandomValue(Architecture arch) throws Exception {
    	List<Integer> pay_assign = (ArrayList<Integer>) arch.getVariable("payload-assignment");
    	List isl_pay = new ArrayList();
    	// One flag per slot, in payload-assignment order.
    	for (int p : pay_assign) isl_pay.add(getIndividualRandomValue(p));
    	arch.setVariable(this.name, isl_pay);
    }


	private Integer getIndividualRandomValue(int pay_assign) throws Exception {
		// bitCount counts set bits. For 5 (binary 101) it is 2, so nextInt(2) yields 0 or 1. For 4
		// or 0 it is at most 1, so nextInt(1) always yields 0.
		return rnd.nextInt(Integer.bitCount(pay_assign)<=1?1:2);
	}


	
	@SuppressWarnings("unchecked")
    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        NumArray pay_assign = new NumArray((ArrayList<Integer>)arch.getVariable("payload-assignment"));
       	NumArray isl_pay = new NumArray((ArrayList<Integer>) arch.getVariable(name));
    	// An orbital slot is randomly chosen: there must be a payload assigned
       	System.out.print("--> MUTATE ISL PAYLOAD: "+pay_assign + " " + arch);
    	// With no payload in any slot, the selection loop below would never stop. The flags are
    	// refilled with one 0 per slot instead, and the method returns.
    	if ((Integer) pay_assign.sum()==0) {
    	    isl_pay.clear();
    	    for (Number n : pay_assign) isl_pay.add(0);
    	    return;
    	}
       	int n;
       	// Picks random slots until one holding a payload is found; the check above guarantees one
       	// exists.
       	do { n = rnd.nextInt(pay_assign.size()); } while ((Integer) pay_assign.get(n)==0);
       	// The new flag is 0 for a single-bit payload and a fresh 0 or 1 otherwise, so it can equal
       	// the old flag.
       	isl_pay.set(n, (Integer.bitCount((Integer) pay_assign.get(n))<=1)?0:rnd.nextInt(2));
       	arch.setVariable(name, isl_pay);       	
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void repairDecisionValue(Architecture arch) throws Exception {
		NumArray pass = new NumArray((List<Integer>)arch.getVariable("payload-assignment"));
	    NumArray isl = new NumArray((List<Integer>)arch.getVariable(name));
	    int n =0;
	    for (int i=0; i<pass.size(); ++i) {
	    	// The only rejected case is a nonzero flag on an empty slot. There
	    	// getIndividualRandomValue(0) always returns 0, so the repair result is fixed.
	    	if (!checkIndConsistency((Integer) pass.get(i), (Integer) isl.get(i))) {
	    		// n is compared before it increments, so the first two repairs pass and a third
	    		// ends the process with exit status 1.
	    		if (n++ > 1) {
	    			System.err.println("ISL Payload Assignment: Architecture with more than one repair");
	    			System.exit(1);
	    		}
	    		isl.set(i, getIndividualRandomValue((Integer) pass.get(i)));  //We know it,  it is not necessarily random
	    	}
	    }
	    arch.setVariable(name, isl);
	}   
	
	

	
	@SuppressWarnings("unchecked")
	@Override
	public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
		ArrayList<Integer> father_pay_assign = (ArrayList<Integer>) father.getVariable("payload-assignment");
        ArrayList<Integer> mother_pay_assign = (ArrayList<Integer>) mother.getVariable("payload-assignment");
       
        final int N_orb_slots = ((List<Integer>)father.getVariable("orbital-slots")).size();
       
        for (Architecture c : children) {
           
            ArrayList<Integer> child_pay_assign = (ArrayList<Integer>) c.getVariable("payload-assignment");
            List child_isl_pay = new ArrayList();
           
            // A slot with a payload copies a parent that has a payload there, choosing at random
            // when both do. If neither parent does, a fresh flag is drawn from the child's own
            // payload value. Empty child slots get 0.
            for (int i=0; i<N_orb_slots; ++i) {
               
                if (child_pay_assign.get(i)!=0) {
                   
                    if (father_pay_assign.get(i)!=0 && mother_pay_assign.get(i)!=0) { //Occupied in both -> random choice
                        if (rnd.nextBoolean()) child_isl_pay.add(((ArrayList<Integer>)father.getVariable(name)).get(i));
                        else child_isl_pay.add(((ArrayList<Integer>)mother.getVariable(name)).get(i));
                    }
                    else if (father_pay_assign.get(i)==0 && mother_pay_assign.get(i)!=0) { //Available in the father,
                        child_isl_pay.add(((ArrayList<Integer>)mother.getVariable(name)).get(i)); //but occupied in the mother
                    }
                    else if (father_pay_assign.get(i)!=0 && mother_pay_assign.get(i)==0)
                        child_isl_pay.add(((ArrayList<Integer>)father.getVariable(name)).get(i));  //Occupied in the father, available in the mother
                    else child_isl_pay.add(getIndividualRandomValue(child_pay_assign.get(i)));
                   
                }
                else child_isl_pay.add(0);
            }
           
            c.setVariable(name, child_isl_pay);
            // Each child is checked and repaired right after its list is stored, before the next
            // child is built.
            repairDecisionValue(c);
        }
	}
	

	@Override
	protected List<DecisionOption> listDecisionOptions(Architecture arch)
			throws Exception {
				return new ArrayList<DecisionOption>();
	}
	
	
	@Override
	public void distance(Architecture arch, DecisionOption option) throws Exception {};
	


	@SuppressWarnings("unchecked")
	@Override
	public boolean checkConsistency(Architecture arch) throws Exception {
		List<Integer> pay_assign = (List<Integer>) arch.getVariable("payload-assignment");
		List<Integer> isl_pay = (List<Integer>) arch.getVariable(name);
		int norb_slots = ((List<Integer>) arch.getVariable("orbital-slots")).size();
    
		// A flag list shorter or longer than the orbital-slot list is rejected before the per-slot
		// loop.
		if (isl_pay.size()!=norb_slots) return false;
		for (int i=0; i<pay_assign.size(); ++i) {
			if (!checkIndConsistency(pay_assign.get(i), isl_pay.get(i))) return false;
		}
		return true;
	}
	
	private boolean checkIndConsistency(int pay_assign, int isl_pay_assign) {
		// Occupied slots accept any flag value; only an empty slot with a nonzero flag fails.
		if (pay_assign==0 && isl_pay_assign != 0) return false;
		return true;
	}
	
}
