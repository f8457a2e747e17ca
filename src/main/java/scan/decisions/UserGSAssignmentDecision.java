/*
 * Keeps the user ground stations an architecture uses as a list of names, a subset of the
 * candidates that initializeValues copies from the reference architecture. Mutation, crossover and
 * distance turn a list into a BitSet whose bit i marks candidate i, matched ignoring case. They
 * work on the bits and map set bits back to names in candidate order. Repair runs after mutation
 * and crossover. It adds a random candidate when both the payload masks sum to zero and the list
 * is empty, and it drops names that are not candidates. initializeValues has to run before the
 * other methods, since they all index the candidate list.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

public class UserGSAssignmentDecision extends Decision {

	/**
	 * Its current order defines the bit positions, and getRandomValue shuffles it, so a given bit
	 * can mean a different station after each random draw.
	 */
	private final List<String> user_ground_stations = new ArrayList<String>();

	public UserGSAssignmentDecision(Fact f) throws Exception {
		super(f);
	}

	public void initializeValues(Architecture ref_arch) throws Exception {
		List<String> gs_list = (List<String>) ref_arch.
				getVariable("available-user-ground-stations");
		user_ground_stations.addAll(gs_list);

	}

	public void getRandomValue(Architecture arch) throws Exception {
		Collections.shuffle(user_ground_stations);

		// With no candidates the variable is left unchanged.
		if (user_ground_stations.size()>0) {
							
			// The prefix length is drawn from 0 to size inclusive, so the result can be empty or
			// hold every candidate; with 4 candidates each length 0 to 4 has chance 1/5.
			ArrayList<String> val = new ArrayList<String>(user_ground_stations.subList(0, rnd.nextInt(user_ground_stations.size()+1)));
			
			System.out.println("--> SETTING RANDOM USER GS: "+val);
			
			arch.setVariable(this.name,val);
						
		}		
	}

	public void mutateDecisionValue(Architecture arch) throws Exception {
		
		List<String> gs = (List<String>) arch.getVariable(this.name);
		BitSet GS = initializeBitSet(gs);

		// Mutating only one random position of the bitset
		int pos = rnd.nextInt(user_ground_stations.size());

		GS.flip(pos);

		gs=updateGroundList(GS);
		
		arch.setVariable(this.name, gs);

		// Repair reads the value just stored, so it must follow setVariable.
		repairDecisionValue(arch);
	}

	private List<String> updateGroundList(BitSet GS) {
		
		List<String> result = new ArrayList<String>();
		
		for(int i=0; i<user_ground_stations.size();i++){
			if(GS.get(i))
				result.add(user_ground_stations.get(i));
		}
		
		return result;
	}

	/**
	 * Names in gs that match no candidate set no bit, and a name listed twice sets its bit once.
	 */
	private BitSet initializeBitSet(List<String> gs) {
		BitSet myBitSet = new BitSet(user_ground_stations.size());
		myBitSet.clear(0, user_ground_stations.size());

		// compute bitset
		int index = 0;
		
		for (String all_GS : user_ground_stations) {
			for (String ground_station : gs) {
				if (all_GS.equalsIgnoreCase(ground_station)) {
					myBitSet.set(index);
					break;
				}
			}
			index++;
		}
		return myBitSet;
	}

	protected void repairDecisionValue(Architecture arch) throws Exception {

		List<String> gs = (List<String>) arch.getVariable(this.name);
		NumArray pay_assign = new NumArray((ArrayList<Integer>) arch.getVariable("payload-assignment"));
	
		System.out.print("--> MUTATE USER GS: "+pay_assign+ " "+arch);
		
		// When no slot carries a payload and no station is listed, one random candidate is added,
		// so the list is not left empty in that case.
		if( pay_assign.sum().intValue() == 0 &&  gs.isEmpty() ) 
		{
			gs.add(user_ground_stations.get(rnd.nextInt(user_ground_stations.size())));
		}
		
		int n = 0;
		// n counts removals: the first two removals pass, and a third invalid name exits the
		// process. remove(i--) steps back so the name shifted into index i is still checked.
		for( int i = 0; i < gs.size(); i++) 
		{
			if ( ! checkIndConsistency(gs.get(i)) ) 
			{
				if ( n++ > 1 )
				{
					System.err.println("Ground Stations Decision: Architecture with more than one repair");
					System.exit(1);	
				}
				
				gs.remove(i--);
			}
		}
		arch.setVariable(this.name, gs);

	}


	@Override
	protected void crossover(Architecture father, Architecture mother,
			List<Architecture> children) throws Exception {
		
		List<String> f_gs = (ArrayList<String>) father.getVariable(this.name);
		List<String> m_gs = (ArrayList<String>) mother.getVariable(this.name);
		
		BitSet fatherGS = initializeBitSet(f_gs);
		BitSet motherGS = initializeBitSet(m_gs);
		
		// The loop covers fatherGS.size() bits, which is at least the candidate count; bits past
		// the candidates are false in both parents and stay false in the child.
		BitSet childGS = new BitSet(fatherGS.size());
		BitSet invChildGS = new BitSet(fatherGS.size());

		// setting one bit of childGS either from mother or father 
		for (int i=0; i<childGS.size(); i++)
		{
			if (rnd.nextBoolean()) {
				childGS.set(i, fatherGS.get(i));
				invChildGS.set(i, motherGS.get(i));
			} else {
				childGS.set(i, motherGS.get(i));
				invChildGS.set(i, fatherGS.get(i));
			}
		}

		// TODO assign invChild to other child..

		children.get(0).setVariable(this.name, updateGroundList(childGS));
		
		// Only the first child is set and repaired.
		repairDecisionValue(children.get(0));
		
	}

	@Override
	protected List<DecisionOption> listDecisionOptions(Architecture arch)
			throws Exception {
		
			// TODO: Not implemented, no options are listed
			return new ArrayList<DecisionOption>();
	}

	@Override
	public void distance(Architecture arch, DecisionOption option)
			throws Exception {
		List<String> gs = (List<String>) arch.getVariable(this.name);
		BitSet GS = initializeBitSet(gs);
		
		// The option value must be a list of station names; names outside the candidates are
		// ignored on both sides, so {A,B} against {B,C} leaves A and C after the xor, distance 2.
		BitSet OtherGS = initializeBitSet((List<String>) (option.getValue()));
		
		GS.xor(OtherGS);
		// The number of stations in one set and not in the other.
		option.setDistance((double)GS.cardinality());
	}

	/**
	 * Fails on the first name that is not a candidate, ignoring case; an empty list passes.
	 */
	@Override
	public boolean checkConsistency(Architecture arch) throws Exception {
		
		ArrayList<String> gs = (ArrayList<String>) arch.getVariable(this.name);
		
		for( String s : gs )
			if( !checkIndConsistency(s) )
				return false;
		
		return true;
	}
	
	/**
	 * Scans every candidate without stopping early and returns true if any one matches, ignoring
	 * case.
	 */
	private boolean checkIndConsistency(String gs) {
		boolean ret = false;
		
		for(String ground_station : user_ground_stations) {
			ret |= ground_station.equalsIgnoreCase(gs);
		}
		
		return ret;
	}
	
}
