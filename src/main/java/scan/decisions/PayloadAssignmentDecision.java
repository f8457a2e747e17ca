/*
 * Treats each orbital slot's payload set as an integer bit mask over the architecture's "payloads"
 * list, one mask per slot, and implements random generation, mutation, crossover, distance and a
 * consistency check on that list of masks. Generation and mutation replace "ground-stations" with
 * one station drawn from the reference architecture's "available-user-ground-stations" whenever
 * all masks sum to zero. Mutation then calls recursiveRepair. Crossover and distance turn each
 * mask into a BitString of payloads.size() bits and work bit by bit.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.BitString;
import scan.utils.NumArray;
import scan.wrapper.ScanWrapper;

public class PayloadAssignmentDecision extends Decision
{
	public PayloadAssignmentDecision(Fact f) throws Exception
	{
		super(f);
	}

	public void initializeValues(Architecture ref_arch) throws Exception
	{
	}

	/**
	 * Draws one mask per orbital slot, each uniform over 0 to 2^n - 1 for n payloads, so a slot
	 * can get no payload at all; the ground-station reset only happens when every slot drew 0,
	 * which with 2 slots and 3 payloads has chance 1/8 * 1/8 = 1/64.
	 */
	public void getRandomValue(Architecture arch) throws Exception
	{
		ArrayList<String> orbital_slots = ((ArrayList<String>) arch.getVariable("orbital-slots"));
		ArrayList<String> payloads = (ArrayList<String>) arch.getVariable("payloads");
		NumArray payload_assignment = new NumArray();
		payload_assignment.clear();

		for (int i=0; i<orbital_slots.size(); i++)
		{
			// nextInt(2^n) draws every mask from 0 to 2^n - 1; with 3 payloads, 0..7.
			payload_assignment.add(rnd.nextInt((int)Math.pow(2,payloads.size())));
		}

		// Set new ground stations if payload assignment generates zero payloads
		if ( payload_assignment.sum().intValue() == 0)
			arch.setVariable("ground-stations", getRandomGSList());


		if( payload_assignment.isEmpty() )
			System.out.print("hey");
							
		arch.setVariable(this.name, payload_assignment);
	}
	
	/**
	 * Does the same draw as getRandomValue but takes randomness from ScanWrapper.rnd and writes
	 * under the literal key "payload-assignment", so no Decision instance is needed.
	 */
	public static void getRandomValueStatic(Architecture arch) throws Exception
	{
		ArrayList<String> orbital_slots = ((ArrayList<String>) arch.getVariable("orbital-slots"));
		ArrayList<String> payloads = (ArrayList<String>) arch.getVariable("payloads");
		NumArray payload_assignment = new NumArray();
		payload_assignment.clear();
		
		for (int i=0; i<orbital_slots.size(); i++)
		{
			payload_assignment.add(ScanWrapper.rnd.nextInt((int)Math.pow(2,payloads.size())));
		}

		// Set new ground stations if payload assignment generates zero payloads
		if ( payload_assignment.sum().intValue() == 0)
			arch.setVariable("ground-stations", getRandomGSListStatic());


		if( payload_assignment.isEmpty() )
			System.out.print("hey");
							
		arch.setVariable("payload-assignment", payload_assignment);
	
	}
			
	/**
	 * This flips exactly one payload bit in one randomly chosen slot. It throws if there are no
	 * orbital slots.
	 */
	public void mutateDecisionValue(Architecture arch) throws Exception
	{
		ArrayList<String> orbital_slots = (ArrayList<String>) arch.getVariable("orbital-slots");
		ArrayList<String> payloads = (ArrayList<String>) arch.getVariable("payloads");

		NumArray pay_assign = new NumArray((ArrayList<Integer>) arch.getVariable("payload-assignment"));
		
		System.out.println("--> MUTATING PAYLOAD ASSIGNMENT: "+pay_assign+ " "+orbital_slots);
		int i = rnd.nextInt(orbital_slots.size());
		// The slot's value is read as a mask of payloads.size() bits and exactly one bit is
		// flipped, so the value changes by one power of two; with 3 payloads, 5 can become 4, 7 or
		// 1.
		BitString mask = new BitString(((Integer)pay_assign.get(i)).intValue(),payloads.size());
		mask.flipbit(rnd.nextInt(mask.length()));
		pay_assign.set(i,mask.toDec());
		arch.setVariable("payload-assignment", pay_assign);

		// Set new ground stations if payload assignment generates zero payloads
		if ( pay_assign.sum().intValue() == 0)
			arch.setVariable("ground-stations", getRandomGSList());
		
		// recursiveRepair runs after the new assignment has been stored, so it sees the mutated
		// value.
		recursiveRepair(arch);
	}
	
	/**
	 * Left empty, so repair leaves the payload masks as they are.
	 */
	protected void repairDecisionValue(Architecture arch) throws Exception
	{
		// Nothing to do
	}
	
	/**
	 * This is a uniform crossover per payload bit per slot. The mother's list must have at least
	 * as many entries as the father's orbital slots, and children must hold at least one
	 * architecture; a second one gets the inverse assignment.
	 */
	public void crossover(Architecture father, Architecture mother, List<Architecture> child) throws Exception
	{

		List<String> orb_slots = (List<String>)father.getVariable("orbital-slots");
		int N = orb_slots.size();
		List<String> pays = (List<String>)father.getVariable("payloads");
		int N_pay = pays.size();
		List<Integer> f_pay_assign = (List<Integer>)father.getVariable(this.name);
		List<Integer> m_pay_assign = (List<Integer>)mother.getVariable(this.name);
		NumArray child_pay_assign = new NumArray();
		NumArray inv_child_pay_assign = new NumArray();
		
		for(int i=0; i<N;i++)
		{
			BitString new_assign = new BitString();
			BitString inv_new_assign = new BitString();
			BitString f_assign = new BitString(f_pay_assign.get(i),N_pay);
			BitString m_assign = new BitString(m_pay_assign.get(i),N_pay);

			for(int j=0; j<N_pay;j++)
			{
				// One coin per bit gives that bit to the child from one parent and to the inverse
				// child from the other, so child plus inverse always equals father plus mother;
				// e.g. father 6 and mother 1 over 3 bits yield two masks that add up to 7.
				boolean value = rnd.nextBoolean();
				new_assign.addBit((value?f_assign.getBit(j):m_assign.getBit(j)));
				inv_new_assign.addBit((value?m_assign.getBit(j):f_assign.getBit(j)));
			}		
			child_pay_assign.add(new_assign.toDec());
			inv_child_pay_assign.add(inv_new_assign.toDec());
		}

		if(child_pay_assign.isEmpty() || inv_child_pay_assign.isEmpty() )
			System.out.print("hey");
		
		System.out.println("--> CHILD ASSIGNING: "+child_pay_assign+" "+inv_child_pay_assign);
		
		// Only the first child is required; the inverse assignment is used only when a second
		// child was supplied.
		child.get(0).setVariable(this.name, child_pay_assign);
		if (child.size() > 1)
			child.get(1).setVariable(this.name, inv_child_pay_assign);
	}

	/**
	 * Builds one option per i from 0 to n-1, each holding i as an n-bit BitString; with 3 payloads
	 * the options are masks 0, 1 and 2.
	 */
	protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception
	{
		List options = new ArrayList<DecisionOption>();
		List<String> pays = (List<String>)arch.getVariable("payloads");
		int N = pays.size();
		for(int i=0;i<N;i++)
		{
			DecisionOption new_option =  new DecisionOption(new BitString(i,N));
			options.add(new_option);
		}

		return options;
	}
	
	/**
	 * Sums over all slots the number of differing bits between the stored mask and the option's
	 * mask; e.g. masks 5 and 3 over 3 bits differ in 2 bits. A single-BitString option is compared
	 * with every slot.
	 */
	public void distance(Architecture arch, DecisionOption option) throws Exception
	{
		List orb_slots = (List)arch.getVariable("orbital-slots");
		List<Integer> pay_assign = (List<Integer>)arch.getVariable(this.name);
		int N = ((List)arch.getVariable("payloads")).size();
		Double distance = 0.0;
		for(int i=0; i<orb_slots.size();i++)
		{
			// Architecture.distance hands in the other architecture's list of masks; options made
			// by listDecisionOptions hold one BitString.
			BitString other = option.getValue() instanceof List ? new BitString(((List<Integer>)option.getValue()).get(i),N) : (BitString)option.getValue();
			distance += other.xor(new BitString(pay_assign.get(i),N)).sumBits();
		}
		option.setDistance(distance);
	}

	/**
	 * Only a negative sum of all masks counts as inconsistent.
	 */
	public boolean checkConsistency(Architecture arch) throws Exception
	{
		NumArray pay_assign = new NumArray((ArrayList<Integer>) arch.getVariable(name));
		if (pay_assign.sum().intValue() < 0 )
			{
				System.out.println("--> PayloadAssignmentDecision: NOT CONSISTENT");
			}
		return pay_assign.sum().intValue() >= 0;
	}

	/**
	 * Returns a one-element list picked uniformly from the reference architecture's
	 * "available-user-ground-stations"; an empty list there makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static List getRandomGSList() throws Exception {
		Random rnd = new Random();

		List list=new ArrayList();
		Architecture ref_arch = Architecture.getRefArchitecture();
		List gs_list = (List) ref_arch.getVariable("available-user-ground-stations");
		list.add(gs_list.get(rnd.nextInt(gs_list.size())));
		
		return list;
	}
	
	/**
	 * Same pick as getRandomGSList, but drawn from ScanWrapper.rnd instead of a fresh Random.
	 */
	public static List getRandomGSListStatic() throws Exception {

		List list=new ArrayList();
		Architecture ref_arch = Architecture.getRefArchitecture();
		List gs_list = (List) ref_arch.getVariable("available-user-ground-stations");
		list.add(gs_list.get(ScanWrapper.rnd.nextInt(gs_list.size())));
		
		return list;
	}
	
}
