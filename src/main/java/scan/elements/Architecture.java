/*
 * Holds one candidate architecture as a map of named variables on top of Element, plus a crowding
 * distance and an optional Result. A static reference architecture, built by setRefArchitecture
 * from a Jess fact, supplies the starting variable map for new instances. It must therefore be set
 * before the no-argument, copy or id constructors run. The genetic operators hand off to the
 * DecisionTree: mutate picks one decision at random, and crossover runs the root decision over a
 * new child. getConstellations expands the per-slot variables into one Constellation per orbital
 * slot, and the comparators order architectures by crowding distance, benefit or cost.
 */
package scan.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.decisions.Decision;
import scan.decisions.DecisionOption;
import scan.decisions.DecisionTree;
import scan.results.Result;
import scan.utils.BitString;
import scan.utils.NumArray;

public class Architecture extends Element implements Serializable, Comparable<Architecture>
{
	private static final long serialVersionUID = 6397404405658238140L;
	private Random rnd;    	
	/**
	 * Null until setRefArchitecture runs; the constructors that read its var map throw
	 * NullPointerException before then.
	 */
	private static Architecture ref_arch;

	/**
	 * Set to 1000 by every constructor; ArchCrowdDistComparator puts larger values first.
	 */
	private double crowding_distance;
	
	public Result result = null;
	
	public Architecture()
	{
		// A new HashMap over the reference's entries, so adding or replacing keys here leaves the
		// reference's map untouched, while the Variable objects start out shared.
		super(new HashMap<String,Variable>(ref_arch.getVarMap()),"MANIFEST","ARCHITECTURE");
		rnd = new Random();
		crowding_distance = 1000;
	}

	public Architecture(Fact fact) throws Exception
	{
		super(fact);
		rnd = new Random();
		crowding_distance = 1000;
	}

	public Architecture(HashMap<String,Variable> var_map)
	{
		super(var_map,"MANIFEST","ARCHITECTURE");
		rnd = new Random();
		crowding_distance = 1000;
	}

	/**
	 * Starts from the reference's variables, then calls setVariable for each non-null entry of
	 * arch; keys whose Variable is null keep the reference's value.
	 */
	public Architecture(Architecture arch) throws Exception
	{
		super(new HashMap<String,Variable>(ref_arch.getVarMap()),"MANIFEST","ARCHITECTURE");
		rnd = new Random();
		crowding_distance = 1000;

		for ( String key : arch.var_map.keySet())
		{
			if( arch.var_map.get(key) != null)
			{
				setVariable(key,arch.getVariable(key));
			}
		}
	}

	/**
	 * The id becomes "sm" followed by the number, e.g. 12 gives "sm12".
	 */
	public Architecture(int id) throws Exception
	{
		this();

		setVariable("id", "sm"+id);
		crowding_distance = 1000;

	}

	public static void setRefArchitecture(Fact fact) throws Exception
	{
		ref_arch = new Architecture(fact);
		DecisionTree.getInstance().initializeRefArch(ref_arch);
	}

	public static Architecture getRefArchitecture()
	{
		return ref_arch;
	}


	public void clearArch()
	{
		// The random source is set to null, so mutate and setRandomEmptyOrbits can no longer be
		// called on this instance.
		clear();
		rnd = null;
	}



	public double getCrowdingDistance() {
		return crowding_distance;
	}

	public void setCrowdingDistance(double crowding_distance) {
		this.crowding_distance = crowding_distance;
	}

	public double getBenefit()
	{
		// "benefit" and "lifecycle-cost" must be stored as Integer, or the cast throws
		// ClassCastException.
		return ((Integer)getVariable("benefit")).doubleValue();
	}

	public double getCost()
	{
		return ((Integer)getVariable("lifecycle-cost")).doubleValue();
	}

	public void setMutate(String value) throws Exception
	{
		var_map.put("mutate",new Variable("mutate",value));
	}


	public void setCrossover(String value) throws Exception
	{
		var_map.put("crossover",new Variable("crossover",value));
	}


	public void mutate() throws Exception
	{

		// A fresh id from the explorer's counter is assigned before one decision, chosen uniformly
		// among all decisions in the tree, mutates its value.
		setVariable("id","sm"+ArchTradespaceExplorer.getInstance().incArchCount());

		//select a mutation algorithm
		int n = rnd.nextInt( DecisionTree.getInstance().getDecisions().size() );
		Decision d = DecisionTree.getInstance().getDecisions().get(n);
		d.mutateValue(this);
	}

	public void addHistoryTag(String tag) throws Exception
	{
		List<String> current_history = (ArrayList<String>) getVariable("history");
		current_history.add(tag);
		setVariable("history",current_history);
	}

	public List<Architecture> crossover(Architecture mother) throws Exception
	{
		List<Architecture> children = new ArrayList<Architecture>();
		// Only one child is created, so a decision that fills a second child, like the inverse
		// payload assignment, skips it.
		children.add(new Architecture(ArchTradespaceExplorer.getInstance().incArchCount()));

		//select a crossover algorithm
		Decision root_dec = DecisionTree.getInstance().getRoot();
		root_dec.crossoverArchitectures(this,mother,children);
		return children;
	}
	

	/**
	 * Zeros the payload-assignment and payload-allocation entries of num_orbs randomly chosen
	 * slots. Only consecutive picks are kept distinct, so with 3 slots the picks 0, 1, 0 empty two
	 * slots. With no slots, nextInt throws.
	 */
	public void setRandomEmptyOrbits(int num_orbs) throws Exception
	{
		int norb = count_orbits();
		int last_orb=-1;
		for(int i=0;i<num_orbs;i++)
		{
			int orb;
			do {
				orb = rnd.nextInt(norb);
			} while ( orb==last_orb );
			last_orb = orb;
						
			NumArray pass = new NumArray((ArrayList<Integer>)getVariable("payload-assignment"));
			pass.set(orb,0);
			setVariable("payload-assignment",pass);
			
			NumArray pall = new NumArray((ArrayList<Integer>)getVariable("payload-allocation"));
			pall.set(orb, 0L);
			setVariable("payload-allocation",pall);
		}
	}


	public int count_orbits()
	{
		// The slot count is taken from the length of payload-assignment, not from orbital-slots.
		NumArray pass = new NumArray((ArrayList<Integer>)getVariable("payload-assignment"));
		return pass.size();
	}

	public List<Constellation> getConstellations() throws Exception
	{
		String id = (String) getVariable("id");
		List<String> orb_slots = (ArrayList<String>) getVariable("orbital-slots");
		List<Integer> pay_assign = (ArrayList<Integer>) getVariable("payload-assignment");
		
		List<String> cm = (ArrayList<String>) getVariable("contract-modalities");
		// Shorter lists are padded to one entry per slot by repeating their first entry, e.g. one
		// contract modality with 3 slots becomes three copies; an empty list throws
		// IndexOutOfBoundsException at get(0).
		while(cm.size()<orb_slots.size()) 
		{
			cm.add(cm.get(0));
		}


		
		List<String> nts = (ArrayList<String>) getVariable("network-type");
		while(nts.size()<orb_slots.size())
		{
			nts.add(nts.get(0));
		}

		
		// Adding payload allocation variable
		List<Integer> pa = (ArrayList<Integer>) getVariable("payload-allocation");
		while(pa.size()<orb_slots.size())
		{
			pa.add(pa.get(0));
		}

		// Adding isl payloads variable
		List<Integer> isl_pays = (ArrayList<Integer>) getVariable("isl-payloads");
		while(isl_pays.size()<orb_slots.size())
		{
			isl_pays.add(isl_pays.get(0));
		}

		
		List<Constellation> cons = new ArrayList<Constellation>();
		
		for(int index=0; index<orb_slots.size(); index++)
		{
			HashMap<String,Variable>  cons_vars = new HashMap<String,Variable>();
			
			cons_vars.put("icl-payload",new Variable("icl-payload",null,null));
			
			// A slot name is split on '-' into orbit, plane count and satellites per plane, so
			// "X-3-8" gives "X", "3" and "8"; fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] slot_parts = orb_slots.get(index).split("-");
			cons_vars.put("orbit",new Variable("orbit",null,slot_parts[0]));
			cons_vars.put("num-planes",new Variable("num-planes",null,slot_parts[1]));
			cons_vars.put("num-sats-per-plane",new Variable("num-sats-per-plane",null,slot_parts[2]));
			
			// Adding ISL payload
			if (isl_pays.get(index) == 1)
				cons_vars.put("isl-payload",new Variable("isl-payload",null,"A-ISL"));
			else
				cons_vars.put("isl-payload",new Variable("isl-payload",null,null));
			
			cons_vars.put("network-type",new Variable("network-type",null,nts.get(index)));
			cons_vars.put("name",new Variable("name",null,orb_slots.get(index)));			
			cons_vars.put("contract-modality",new Variable("contract-modality",null,cm.get(index)));
			
			// Adding payload allocation
			cons_vars.put("payload-allocation",new Variable("payload-allocation",null,new NumArray(pa.get(index))));
			
			// The slot's integer mask becomes the list of payload names it selects, via
			// findPayloads.
			cons_vars.put("payload",new Variable("payload",null,findPayloads(pay_assign.get(index).intValue())));
			// Constellation ids extend the architecture id with "-cons" and the slot index, e.g.
			// "sm12-cons0".
			cons_vars.put("id",new Variable("id",null,id+"-cons"+index));
			
			cons.add(new Constellation(cons_vars));			
		}
		
		return cons;
	}

	public void setConstellations(List<Constellation> cons) throws Exception {
	}
	
	/**
	 * Reads the mask as a BitString of payloads.size() bits and lets its filter pick the matching
	 * names from the payload list.
	 */
	private List<String> findPayloads(int assignment)
	{
		List<String> payloads = (ArrayList<String>) getVariable("payloads");
		BitString bin = new BitString(assignment,payloads.size());
		return bin.filter(payloads);
	}

	/**
	 * Adds up the per-decision distances over every variable bound to a Decision, passing the
	 * other architecture's raw value as the option. Each decision's distance must accept that
	 * form, as PayloadAssignmentDecision does for a list of masks.
	 */
	public Double distance(Architecture other) throws Exception
	{
		Double distance = 0.0;
		for (String key : var_map.keySet()) 
		{
			Decision d = var_map.get(key).getDecision();
			if(d==null)
				continue;
			DecisionOption option = new DecisionOption(other.getVariable(key));
			d.distance(this,option);
			distance += option.getDistance();
		}
		return distance; //TODO: Normalize dimensions into 1
	}


	/**
	 * Returns false as soon as any decision in the tree reports an inconsistency.
	 */
	public boolean checkConsistency() throws Exception
	{
		for (Decision d: DecisionTree.getInstance().getDecisions())
		{
			if (!d.checkConsistency(this))
				return false;
		}
		return true;
	}

	/**
	 * Only variables bound to a Decision are printed, in the HashMap's iteration order.
	 */
	public String toDecisionString()
	{
		String text="Decisions:";
		for (String key : var_map.keySet())
		{
			if( var_map.get(key).getDecision() != null )
				text += " "+var_map.get(key).toString();
		}

		return text;
	}


	public String toString()
	{
		String text = "ARCHITECTURE ";
		text += getVariableAsString("id");
		text +=": ";
		// k is incremented before the check, so a newline follows the 5th, 11th, 17th decision and
		// so on.
		int k=1;
		{
			for (Decision d: DecisionTree.getInstance().getDecisions())
			{

				text +=  "("+ d.getDecisionName() + " " + 
						this.getVariableAsString(d.getDecisionName()) + " )\t";

				k++;
				if(k%6==0)
					text+="\n";
			}
		}

		return text;
	}


	/**
	 * Orders by the text of toFactString, so two architectures with equal fact strings compare as
	 * equal.
	 */
	public int compareTo(Architecture other) {
		return toFactString().compareTo(other.toFactString());

	}
 
	/**
	 * A crowding distance of 5 against 2 returns -1, so 5 sorts first; equal distances return 0.
	 */
	public static Comparator<Architecture> ArchCrowdDistComparator 
	= new Comparator<Architecture>() {

		public int compare(Architecture a1, Architecture a2) {
			// descending order
			double x = a1.getCrowdingDistance()-a2.getCrowdingDistance();
			if (x<0)
				return 1;
			else if (x>0) return -1;
			else return 0; 
		}
	};

	/**
	 * Reads result, so every architecture compared needs a non-null Result.
	 */
	public static Comparator<Architecture> ArchScienceComparator 
	= new Comparator<Architecture>() {

		public int compare(Architecture a1, Architecture a2) {
			// ascending order
			double x = a1.result.getBenefit()-a2.result.getBenefit();
			if (x>0)
				return 1;
			else if (x<0) return -1;
			else return 0; 
		}
	};

	/**
	 * Higher cost sorts first; equal costs return 0.
	 */
	public static Comparator<Architecture> ArchCostComparator 
	= new Comparator<Architecture>() {

		public int compare(Architecture a1, Architecture a2) {
			// descending order
			double x = a1.result.getCost()-a2.result.getCost();
			if (x<0)
				return 1;
			else if (x>0) return -1;
			else return 0;
		}
	};
}
