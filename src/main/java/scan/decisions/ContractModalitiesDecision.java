/*
 * Chooses, for each orbital slot, how the payload in it is contracted: "procurement" or
 * "hosted-payloads" where payload-assignment is nonzero, and "N/A" where it is zero.
 * initializeValues fills the two-option list that every random pick, mutation flip and repair
 * reads, so it must run before them. Random generation, mutation and crossover all derive each
 * slot's value from payload-assignment. Crossover then passes each child through
 * repairDecisionValue, which applies the same per-slot rule as checkConsistency.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

public class ContractModalitiesDecision extends Decision {
   
    /**
     * Option pool read by getIndividualRandomValue. It stays empty until initializeValues runs,
     * and rnd.nextInt on a size of 0 throws IllegalArgumentException. Each call of
     * initializeValues appends both options again, which keeps the pick uniform.
     */
    private final List<String> contract_modalities = new ArrayList<String>();
   
    public ContractModalitiesDecision(Fact f) throws Exception {
        super(f);
    }
   
    @Override
    public void initializeValues(Architecture ref_arch) throws Exception {
        contract_modalities.add("procurement");
        contract_modalities.add("hosted-payloads");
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
        List cm = new ArrayList();
        // Builds one entry per slot in the order of payload-assignment, so index i of the result
        // pairs with slot i.
        for (int p : pay_assign) {
            cm.add(getIndividualRandomValue(p));
        }
        arch.setVariable(name, cm);
    }


    private String getIndividualRandomValue(int pay_assign) throws Exception {
        // A slot with no payload takes "N/A". Any other value, such as 3, picks one pool entry
        // uniformly, so each of the two options has probability 1/2.
        if (pay_assign==0) return "N/A";
        return contract_modalities.get(rnd.nextInt(contract_modalities.size()));
    }
   
    @SuppressWarnings({ "unchecked"})
    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        NumArray pay_assign = new NumArray((ArrayList<Integer>)arch.getVariable("payload-assignment"));
        List<String> cm = (List<String>) arch.getVariable("contract-modalities");
        // An orbital slot is randomly chosen: there must be a payload assigned
        System.out.println("--> CONTRACT MODALITIES MUTATION: "+pay_assign + " " + arch);
        // With every slot empty, the selection loop below could never find an occupied slot and
        // would not end. Each entry becomes "N/A" instead, and the method returns early.
        if ((Integer) pay_assign.sum()==0) {
            cm.clear();
            for (Number n : pay_assign) cm.add("N/A");
            return;
        }
        int n;
        // Draws slot indices until one with a payload is hit; the check above guarantees such a
        // slot exists.
        do { n = rnd.nextInt(pay_assign.size()); } while ((Integer) pay_assign.get(n)==0);
        // Toggles the chosen slot: "procurement" becomes "hosted-payloads", and any other text,
        // such as "hosted-payloads", becomes "procurement".
        cm.set(n, cm.get(n).equalsIgnoreCase("procurement") ? "hosted-payloads" : "procurement");
        arch.setVariable(name, cm);       
    }
   
    @SuppressWarnings("unchecked")
    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        NumArray pass = new NumArray((List<Integer>)arch.getVariable("payload-assignment"));
        ArrayList<String> cm = (ArrayList<String>)arch.getVariable(name);
        int n =0;
        for (int i=0; i<pass.size(); ++i) {
            // A slot is rewritten only when checkIndConsistency rejects it. An empty slot gets
            // "N/A", and an occupied one gets a fresh random option.
            if (!checkIndConsistency((Integer) pass.get(i), cm.get(i))) {
                if ((Integer) pass.get(i)==0 && !cm.get(i).equalsIgnoreCase("N/A")) cm.set(i, "N/A");
                else cm.set(i, getIndividualRandomValue((Integer) pass.get(i)));
            }
        }
        arch.setVariable(name, cm);
    }
   
    @SuppressWarnings("unchecked")
    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        ArrayList<Integer> father_pay_assign = (ArrayList<Integer>) father.getVariable("payload-assignment");
        ArrayList<Integer> mother_pay_assign = (ArrayList<Integer>) mother.getVariable("payload-assignment");
       
        final int N_orb_slots = ((List<Integer>)father.getVariable("orbital-slots")).size();
       
        System.out.println("--> NUM ORBITAL SLOTS: "+N_orb_slots);
       
        String contracts = "";
       
        for (Architecture c : children) {
           
            ArrayList<Integer> child_pay_assign = (ArrayList<Integer>) c.getVariable("payload-assignment");
            ArrayList<String> child_contract = new ArrayList<String>();
           
            // Each child slot with a payload copies a parent that also has a payload there: either
            // parent at random when both do, otherwise the one that does. Slots empty in the child
            // get "N/A".
            for (int i=0; i<N_orb_slots; ++i) {
               
                if (child_pay_assign.get(i)!=0) {
                   
                    if (father_pay_assign.get(i)!=0 && mother_pay_assign.get(i)!=0) { //Occupied in both -> random choice
                        if (rnd.nextBoolean()) child_contract.add(((ArrayList<String>)father.getVariable(name)).get(i));
                        else child_contract.add(((ArrayList<String>)mother.getVariable(name)).get(i));
                    }
                    else if (father_pay_assign.get(i)==0 && mother_pay_assign.get(i)!=0) { //Available in the father,
                        child_contract.add(((ArrayList<String>)mother.getVariable(name)).get(i)); //but occupied in the mother
                    }
                    else if (father_pay_assign.get(i)!=0 && mother_pay_assign.get(i)==0)
                        child_contract.add(((ArrayList<String>)father.getVariable(name)).get(i));  //Occupied in the father, available in the mother
                    else child_contract.add(getIndividualRandomValue(father_pay_assign.get(i)));
                   
                }
                else child_contract.add("N/A");
            }
           
            // Collects each child's list only for the log line printed after the loop.
            contracts = contracts + " " + child_contract;
           
            c.setVariable(name, child_contract);
            // Repair runs on every child, replacing any slot whose inherited text does not fit the
            // child's own payload-assignment.
            repairDecisionValue(c);
        }
       
        System.out.println("--> CHILD CONTRACTS: "+ contracts);
       
    }
   
    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        
        return new ArrayList<DecisionOption>();
    }
   
    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {};

    @SuppressWarnings("unchecked")
    @Override
    public boolean checkConsistency(Architecture arch) throws Exception {
        List<Integer> pay_assign = (List<Integer>) arch.getVariable("payload-assignment");
        List<String> cm = (List<String>) arch.getVariable(name);
        int norb_slots = ((List<Integer>) arch.getVariable("orbital-slots")).size();
   
        // A list whose length differs from the number of orbital slots is rejected before any
        // per-slot check.
        if (cm.size()!=norb_slots) return false;
        for (int i=0; i<pay_assign.size(); ++i) if (!checkIndConsistency(pay_assign.get(i), cm.get(i))) return false;
        return true;
    }
   
    private boolean checkIndConsistency(int pay_assign, Object cm0) {
        String cm;
        // Integer entries are turned into their decimal text, so an Integer such as 0 becomes "0"
        // and can never match "N/A" or either option.
        if (cm0 instanceof Integer) cm = Integer.toString((Integer)cm0); else cm = (String)cm0;
        // Rule per slot, compared without case: payload 0 needs "N/A", and a nonzero payload needs
        // one of the two options, so "N/A" on an occupied slot fails.
        if (pay_assign==0 && !cm.equalsIgnoreCase("N/A")) return false;
        if (pay_assign==0 && cm.equalsIgnoreCase("N/A")) return true;
        return (cm.equalsIgnoreCase("procurement") || cm.equalsIgnoreCase("hosted-payloads"));
    }
}
