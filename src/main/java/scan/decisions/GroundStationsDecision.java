package scan.decisions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

/**
 * Holds a list of station names taken from "available-ground-stations". In the bit sets, bit i
 * stands for ground_stations.get(i).
 */
public class GroundStationsDecision extends Decision {


    private final List<String> ground_stations = new ArrayList<String>();


    /**
     * @param f fact to be passed to the constructor
     * @throws Exception variable initialization
     */
    public GroundStationsDecision(Fact f) throws Exception {
        super(f);
    }

    /**
     * Initialize the available ground stations
     * @param ref_arch architecture holding the available ground stations
     * @throws Exception getVariable
     */
    @Override
    public void initializeValues(final Architecture ref_arch) throws Exception {
        // This order defines the bit positions. Names are later matched ignoring case.
        ground_stations.addAll( (List<String>)ref_arch.getVariable("available-ground-stations"));
    }


    /**
     * Sets a random value for ground stations
     * @param arch random architecture
     * @throws Exception getVariable
     */
    @Override
    public void getRandomValue(final Architecture arch) throws Exception {
        // Reorders the shared list in place, then keeps a prefix of 0 to size stations inclusive.
        // Bit sets are rebuilt from the current order in every call, so the reordering does not
        // shift them. An empty pick is filled by the repair if any payload is assigned.
        Collections.shuffle(ground_stations);
        final ArrayList<String> rand_gs = new ArrayList<String>(ground_stations.subList( 0, rnd.nextInt( ground_stations.size() + 1 )));
        System.out.println("--> SETTING RANDOM GS: "+rand_gs);
        arch.setVariable(this.name, rand_gs);
        repairDecisionValue(arch);
    }


    /**
     * Mutation on the decision of which ground stations
     * @param arch mutated architecture
     * @throws Exception getVariable
     */
    @Override
    public void mutateDecisionValue(final Architecture arch) throws Exception {
        List<String> gs = (List<String>) arch.getVariable(name);
        BitSet GS = initializeBitSet(gs);
        // Adds or removes one station. Throws when no station is available.
        int pos = rnd.nextInt(ground_stations.size());
        GS.flip(pos);
        gs = updateGroundList(GS);
        arch.setVariable(name,gs);
        repairDecisionValue(arch);
    }

    /**
     * Empties the ground stations when no payload is assigned, adds one when payloads are assigned and none is set
     * @param arch to be repaired
     * @throws Exception the sum of payload-assignment
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void repairDecisionValue(final Architecture arch) throws Exception {
        ArrayList<String> gs = (ArrayList<String>) arch.getVariable(name);
        NumArray pay_assign = new NumArray((List<Integer>)arch.getVariable("payload-assignment"));
        System.out.println("--> GROUND STATIONS REPAIR: "+pay_assign);
        System.out.println(arch);
        // With no payload anywhere, the value becomes an empty list for type "multislot" and null
        // otherwise.
        if ((Integer) pay_assign.sum()==0) { getEmptyValue(arch); return; }
        // Any assigned payload needs at least one station.
        if ((Integer) pay_assign.sum()>0 && gs.isEmpty()) gs.add(ground_stations.get(rnd.nextInt(ground_stations.size())));
        int n = 0;
        for (final String gs_string : gs) {
            if (checkIndConsistency(gs_string)) { continue; }
            if (n++ > 1) {
                System.err.println("Ground Stations Decision: Architecture with more than one repair");
                System.exit(1);
            }
        }
        arch.setVariable(name, gs);
    }

     /**
      * Builds the first child by picking each ground station from the father or the mother
      * @param father parent architecture
      * @param mother parent architecture
      * @param children children architectures
      * @throws Exception getVariable
      */
     @SuppressWarnings("unchecked")
     @Override
     public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
         final List<String> f_gs = (ArrayList<String>) father.getVariable(name);
         final List<String> m_gs = (ArrayList<String>) mother.getVariable(name);
         final BitSet fatherGS = initializeBitSet(f_gs);
         final BitSet motherGS = initializeBitSet(m_gs);
         // BitSet.size() is the allocated capacity, a multiple of 64, so the loop covers positions
         // past the station count. Those positions are clear in both parents.
         final BitSet childGS = new BitSet(fatherGS.size());
         final BitSet invChildGS = new BitSet(fatherGS.size());
         for (int i = 0; i < childGS.size(); i++) {
             if (rnd.nextBoolean()) {
                 childGS.set(i, fatherGS.get(i));
                 invChildGS.set(i, motherGS.get(i));
             } else {
                 childGS.set(i, motherGS.get(i));
                 invChildGS.set(i, fatherGS.get(i));
             }
         }
         // Only the first child receives the crossover result.
         children.get(0).setVariable(name, updateGroundList(childGS));
         repairDecisionValue(children.get(0));
     }


     private List<String> updateGroundList(BitSet GS) {
         final List<String> result = new ArrayList<String>();
         for (int i = 0; i < this.ground_stations.size(); i++)
             if (GS.get(i)) result.add(this.ground_stations.get(i));
         return result;
     }


     private BitSet initializeBitSet(final List<String> gs) {
         // Names not in ground_stations are dropped, and matching ignores case.
         final BitSet myBitSet = new BitSet(ground_stations.size());
         myBitSet.clear(0, ground_stations.size());
         int index = 0;
         
         for (final String all_GS : ground_stations) {
             for (final String ground_station : gs) {
                 if (all_GS.equalsIgnoreCase(ground_station)) {
                     myBitSet.set(index);
                     break;
                 }
             }
             index++;
         }
         return myBitSet;
     }

     @Override
     protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception
     {
         return new ArrayList<DecisionOption>();
     }

     @Override
     public void distance(Architecture arch, DecisionOption option) throws Exception {
         List<String> gs = (List<String>) arch.getVariable(name);
         BitSet GS = initializeBitSet(gs);
         BitSet OtherGS = initializeBitSet((List<String>) option.getValue());
         GS.xor(OtherGS);
         // The number of stations in one set and not in the other. Example: current {A} and
         // option {A, B} are 1 apart.
         option.setDistance((double) GS.cardinality());
     }


     @SuppressWarnings("unchecked")
     @Override
     public boolean checkConsistency(final Architecture arch) throws Exception {
         final NumArray pay_ass = new NumArray((ArrayList<Integer>)arch.getVariable("payload-assignment"));
         final ArrayList<String> gs = (ArrayList<String>) arch.getVariable(name);
         // Payloads without any station, or any unknown station name, make the value inconsistent.
         if ((Integer) pay_ass.sum()>0 && gs.isEmpty()) {
        	 System.out.println("--> GroundStationsDecision1: NOT CONSISTENT");
        	 return false;
         }
         for (String s: gs) {
         	if (!checkIndConsistency(s)) {
         		System.out.println("--> GroundStationsDecision2: NOT CONSISTENT");
         		return false;
         	}
         }
         return true;
     }


     private boolean checkIndConsistency(String gs) {
     	boolean ret = false;
     	for (String ground_station: ground_stations) {
     		ret = ret || ground_station.equalsIgnoreCase(gs);
     	}
     	return ret;
     }

}
