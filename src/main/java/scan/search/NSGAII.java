/*
 * Runs a multi-objective genetic search over architectures that maximises benefit and minimises
 * cost. An initial list comes from generatePopulation or generatePseudoRandomPopulation, both of
 * which walk the decision tree at random. run then loops: from the second pass on it appends
 * crossover children and applies tagged mutations, checks consistency, evaluates and saves the
 * whole list, and cuts it back to the population size by non-dominated sorting, using crowding
 * distance for the last front. After each selection, the survivors' hypervolume is logged against
 * an evaluation count, and the log is written out once the options' termination check passes. The
 * iteration counter nits is shared by run, the history tags and the statistics.
 */
package scan.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.moeaframework.Analyzer;
import org.moeaframework.analysis.collector.Accumulator;
import org.moeaframework.core.NondominatedPopulation;
import org.moeaframework.core.Solution;
import org.moeaframework.core.variable.BinaryIntegerVariable;
import org.moeaframework.problem.AbstractProblem;

import scan.ArchTradespaceExplorer;
import scan.RunWriter;
import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.results.ResultCollection;
import scan.results.ResultManager;

public class NSGAII extends SearchStrategy {
	
	/**
	 * Iteration counter, starting at 0 and raised at the top of each pass of run; it prefixes
	 * history tags and scales the logged evaluation count.
	 */
	private int nits;
    private final Random rnd = new Random();
	private Analyzer analyzer;
	private Accumulator accumulator;
    
	public NSGAII(SearchOptions search_options) {
        super(search_options);
        nits = 0;
		// The problem's evaluate and newSolution do nothing, because updatePopulationStats adds
		// solutions whose objectives are already set; only its one variable and two objectives
		// matter. The ideal and reference points bound objective 0 (negated benefit) and objective
		// 1 (cost) for the hypervolume.
		analyzer = new Analyzer().withProblem(new AbstractProblem(1, 2) {

            @Override
            public void evaluate(Solution solution) {
            }

            @Override
            public Solution newSolution() {
                return null;
            }

        }).withIdealPoint(-1.1, 0.0)
        .withReferencePoint(0.0, 20000.0)
        // No additive epsilon indicator: with no reference set it normalises by the ranges of the
        // run's non-dominated architectures, which a single one lacks.
        .includeHypervolume();
        
        // Holds one NFE/HV pair per iteration; RunWriter receives it after the loop ends.
        accumulator = new Accumulator();
	}
	
	@Override
	public ResultCollection run(List<Architecture> population) throws Exception {
		Boolean converged = false;
        ResultCollection results = null;
        System.out.println("--> RUNNING GA");
		// The first pass evaluates the list as given; later passes grow it with children before
		// selection trims it back.
		while (!converged) {
			nits++;
            if (nits > 1) {
                System.out.println("--> EXTENDING POPULATION");
                // Runs on the list selection returned in the previous pass, since population is
                // reassigned below.
                extendPopulation(population);
            }
			System.out.println("--> CHECKING CONSISTENCY");
			// Any inconsistent architecture stops the whole process with exit code -1.
			for (Architecture arch : population) {
				System.out.println(arch.getVariable("id"));
				if (!arch.checkConsistency()) {
					System.err.println("Inconsistent architecture: ");
					System.err.println(arch);
					System.exit(-1);
				}
			}
            System.out.println("*************** Evaluating population " + nits + " *****************");
			// Evaluation must come before selection, because dominates and the crowding distance
			// read each architecture's result.
			arch_eval.setPopulation(population);
            results = arch_eval.evaluatePopulation();
            ResultManager.getInstance().saveResultCollection(results);
            System.out.println("--> SAVING RESULTS COLLECTION");
            int old_size = population.size();
            population = selection_NSGA2(population);
            int new_size = population.size();
            updatePopulationStats(population, nits);
            System.out.println("--> CHANGE IS SIZE AFTER SELECTION: " + old_size + " --> " + new_size);
            // search_options must be an NSGAIIOptions, or this cast throws ClassCastException.
            converged = ((NSGAIIOptions) search_options).checkTerminationCriteria(nits);
            arch_eval.getResourcePool().reset();
		}
        RunWriter.writeRun(analyzer, accumulator);
        // These are the results of the last evaluation, so they include the architectures that
        // selection then dropped.
        return results;
	}

    public void updatePopulationStats(List<Architecture> population, int iteration) {
        // A non-dominated population discards dominated solutions as they are added, so the
        // hypervolume covers only the survivors' front.
        NondominatedPopulation pop = new NondominatedPopulation(); 
        int count = 0;
        for (Architecture arch : population) {
            Solution soln = new Solution(1, 2, 0);
            // The single variable holds the list position, within 0..10000, to fill the one
            // variable the problem declares.
            soln.setVariable(0, new BinaryIntegerVariable(count, 0, 10000));
            // Benefit is negated so that both objectives are minimised, matching the ideal point
            // of -1.1.
            soln.setObjective(0, -1 * arch.result.getBenefit());
            soln.setObjective(1, arch.result.getCost());

            pop.add(soln);
            count++;
        }
        analyzer.add("popSCAN", pop);

        if (analyzer.getAnalysis().get("popSCAN") != null) {
            // The analyzer keeps every population added; the last value is this iteration's.
            double[] hvs = analyzer.getAnalysis().get("popSCAN").get("Hypervolume").getValues();
            double current_hv = hvs[hvs.length - 1];
            // The count is the iteration times 30, e.g. 90 at iteration 3, whatever the actual
            // population size.
            int nfe = iteration * 30;
            accumulator.add("NFE", nfe);
            accumulator.add("HV", current_hv);
        }
    }
	
	@Override
	public List<Architecture> generatePopulation() throws Exception {
		System.out.println("--> GENERATING INITIAL POPULATION");
		List<Architecture> archs = new ArrayList<Architecture>();
		// Each architecture gets a value for every decision reached from the root, and a unique id
		// "sm" plus the global counter.
		for (int i=0; i < search_options.getPopulationSize(); i++) {
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();			
            arch.setVariable("id", "sm" + narchs);
			if (!arch.checkConsistency()) {
                System.err.println("Inconsistent random architecture: " + arch.toFactString());
                System.exit(1);
            } else {
				archs.add(arch);
			}
		}
		System.out.println("--> POPULATION GENERATED");
		return archs;
	}

	@SuppressWarnings("unused")
	private void preparePopulation(List<Architecture> population) throws Exception  {
		System.out.println("--> PREPARING POPULATION");
		for (int i=0; i<population.size(); i++)  {
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			Architecture arch = new Architecture(population.get(i));
			if (arch.getVariable("id") == null) {
				arch.setVariable("id", "sm" + narchs);
            }
			population.set(i, arch);
		}
	}
	
    /**
     * Crossover runs first, so the new children can also be tagged for mutation in the same pass.
     */
    private void extendPopulation(List<Architecture> population) throws Exception {
            System.out.println("--> CROSSOVER ");
            crossoverArchitectures(population);
        for (int i=0; i<population.size(); i++) {
            // Each architecture is tagged independently; with a rate of 0.1, about one in ten is
            // tagged.
            if (rnd.nextDouble() < ((NSGAIIOptions)search_options).getMutation_rate()) {
                population.get(i).setMutate("yes");
            }
        }
        System.out.println("--> MUTATION ");
        mutateArchitectures(population);
    }	
	
	/**
	 * Mutates every architecture tagged for mutation.
	 * It also tags the architecture with a history entry holding its id.
	 */
	private void mutateArchitectures(List<Architecture> archs) throws Exception {
		// The "mutate" tag is "yes" or "no" as set by setMutate; a missing tag or "no" (in any
		// case) is skipped.
		for (Architecture arch : archs) {	
			String str = (String) arch.getVariable("mutate");
			// If the architecture has not been tagged for mutation, skip it
			if (str==null || str.equalsIgnoreCase("no"))  {
				continue;
			}
			System.out.println("--> MUTATE DESIGN: " + arch.getVariable("id"));
			System.out.println(arch);
			// Mutate and set tag as performed mutation and untagged
			arch.mutate();
			// Clearing the tag stops the same architecture from mutating again next pass unless it
			// is drawn again. The id stays the same, so the history entry reads, e.g.,
			// "3:mutate-sm12".
			arch.setMutate("no");
			String arch_id = (String) arch.getVariable("id");
			arch.addHistoryTag(nits+":mutate-" + arch_id);
		}
	}

	private void crossoverArchitectures(List<Architecture> population) throws Exception {
        // A working copy is used so the shuffle leaves the population's order alone and the loop
        // does not see the children appended below.
        List<Architecture> old_archs = new ArrayList<Architecture>(population);
        List<Architecture> new_archs = new ArrayList<Architecture>();
        Collections.shuffle(old_archs);

        // Consecutive shuffled entries are paired; with an odd size, for example 31, there are 15
        // pairs and the last entry is left out. Parents stay in the population.
        for (int i=0; i < old_archs.size()-1; i+=2) {
			String father_id = ((String) (old_archs.get(i)).getVariable("id"));
			String mother_id = ((String) (old_archs.get(i+1)).getVariable("id"));
            System.out.println("--> CROSSING OVER DESIGNS: " + father_id + " " + mother_id);
			System.out.println(old_archs.get(i));
            System.out.println(old_archs.get(i+1));
			List<Architecture> children = (old_archs.get(i)).crossover(old_archs.get(i+1));
			// Only the first child receives the crossover history tag.
			children.get(0).addHistoryTag(nits+":crossover-" + father_id + "-" + mother_id);
			new_archs.addAll(children);
        }
        // Add new architectures to the population
        population.addAll(new_archs);
	}
	
	private List<Architecture> selection_NSGA2(List<Architecture> population) {
		//Select the architectures for the new population using non dominating sorting and crowding distance comparison for the last front
		ArrayList<Architecture> new_population = new ArrayList<Architecture>();
		//Perform non dominating sorting and select top N architectures
		HashMap<Integer, ArrayList<Architecture>> fronts = nonDominatedSorting(population);
		// Whole fronts are taken while they fit; ikey ends at the first front that overflows, or
		// at the final empty front if every front fits.
		int count = 0;
		int ikey = 0;
		// Example: size 30 and fronts of 20 and 15; front 1 is added, front 2 would give 35, so
		// ikey is 2 and 10 of its members are chosen by crowding distance.
		for (Integer key : fronts.keySet()) {
			ikey = key;
			// A front that no longer fits whole is the last one, cut by crowding distance below.
			if (count + fronts.get(key).size() > search_options.getPopulationSize()) {
				break;
			}
			for (Architecture arch : fronts.get(key)) {
				new_population.add(arch);
				count=count+1;
				if (count >= search_options.getPopulationSize()) {
					break;
				}
			} 
			if (count >= search_options.getPopulationSize()) {
				break;
			}
		}
		//Sort and select final N individuals from last front for diversity
		ArrayList<Architecture> sorted_last_front = new ArrayList<Architecture>();
		// The crowding distance is computed on a copy, so the sorting does not reorder the map's
		// front list.
		sorted_last_front.addAll(fronts.get(ikey));
		computeCrowdingDistance(sorted_last_front);
		Collections.sort(sorted_last_front, Architecture.ArchCrowdDistComparator);
		// NA is positive when the last front did not fit whole, or when all fronts together held
		// fewer architectures than the population size; then the last front is the empty one.
		int NA = search_options.getPopulationSize()-new_population.size();
		if (NA > 0 && !sorted_last_front.isEmpty()) {
			new_population.addAll(sorted_last_front.subList(0, NA));
		}
		return new_population;
	}
	
	/**
	 * Sorts the given list in place. Every architecture starts at 0; on each objective the two
	 * extremes are set to 1000.0, and each interior member adds the absolute difference of its
	 * neighbours' values.
	 */
	public void computeCrowdingDistance(ArrayList<Architecture> front) {
		int nsol = front.size();
		if (nsol == 0) {
			return;
		}
		for (Architecture arch : front) {
			arch.setCrowdingDistance(0.0);
		}
		Collections.sort(front, Architecture.ArchScienceComparator);
		// The extremes on each objective get a fixed 1000.0. With one element both ends are the
		// same architecture.
		front.get(0).setCrowdingDistance(1000.0);
		front.get(front.size()-1).setCrowdingDistance(1000.0);
		for (int i=1; i < nsol-1;i++) {
			front.get(i).setCrowdingDistance(front.get(i).getCrowdingDistance()+Math.abs(((front.get(i+1).result.getBenefit()-front.get(i-1).result.getBenefit())/1.0)));
		}
		// The second pass resets the cost extremes to 1000.0, replacing any benefit term they had
		// gathered.
		Collections.sort(front, Architecture.ArchCostComparator);
		front.get(0).setCrowdingDistance(1000.0);
		front.get(front.size()-1).setCrowdingDistance(1000.0);
		for (int i=1; i < nsol-1;i++) {
			// Cost gaps are divided by 8000; e.g. neighbours at 1000 and 9000 add 1.0.
			front.get(i).setCrowdingDistance(front.get(i).getCrowdingDistance()+Math.abs(((front.get(i+1).result.getCost()-front.get(i-1).result.getCost())/8000.0)));
		}

	}
	
	/**
	 * Returns fronts under consecutive keys starting at 1, with an empty list under the last key.
	 * It expects a non-empty population; with none, key 1 is never set.
	 */
	public HashMap<Integer, ArrayList<Architecture>> nonDominatedSorting(List<Architecture> population) {

		
		HashMap<Integer, ArrayList<Architecture>> fronts = new HashMap<Integer, ArrayList<Architecture>>();
		HashMap<Architecture, ArrayList<Integer>> dominates = new HashMap<Architecture, ArrayList<Integer>>();
		int[] dominationCounters = new int[population.size()];
		for (int i=0; i< dominationCounters.length; i++) {
			dominationCounters[i]=0;
		}
		// Every ordered pair is compared, giving n² calls. dominates maps each architecture to the
		// indices it beats, and the counter for i counts the architectures that beat i.
		for (int i=0; i < population.size(); i++) {
			Architecture a1 = population.get(i);
			for (int j=0; j< population.size(); j++) {				
				Architecture a2 = population.get(j);
				int a1doma2 = dominates(a1,a2);
				if (a1doma2 == 1) {
					ArrayList<Integer> existing = dominates.get(a1);
					if (existing == null) {
						existing = new ArrayList<Integer>();
					} 
					existing.add(j);
					dominates.put(a1, existing);			
				} else if (a1doma2 == -1) {
					dominationCounters[i] = dominationCounters[i]+1;
				}
			}

			// An architecture that nothing dominates belongs to the first front.
			if (dominationCounters[i] == 0) {
				ArrayList<Architecture> existing = fronts.get(1);
				if (existing == null) {
					existing = new ArrayList<Architecture>();
				}
				existing.add(a1);
				fronts.put(1, existing);
			}
		}
		int i=1;
		// Peeling step: removing front i lowers the counters of the architectures it dominates,
		// and those that reach zero form front i+1.
		while (!fronts.get(i).isEmpty()) {
			ArrayList<Architecture> nextFront = new ArrayList<Architecture>();
			for (int j=0; j<fronts.get(i).size(); j++) {
				Architecture a1 = fronts.get(i).get(j);
				ArrayList<Integer> doms = dominates.get(a1);
				if (doms != null) {
					for (int k=0; k<doms.size(); k++) {
						Architecture a2 = population.get(doms.get(k));
						dominationCounters[doms.get(k)] = dominationCounters[doms.get(k)]-1;
						if (dominationCounters[doms.get(k)]<=0) {
							nextFront.add(a2);
						}
					}
				}
			}
			i++;
			fronts.put(i, nextFront);
		}
		return fronts;
	}
	
	/**
	 * Returns 1 if a1 has benefit at least as high and cost at most as high, differing in one of
	 * them; -1 for the reverse; and 0 when neither wins or both are equal. Example: (0.5, 100)
	 * against (0.4, 120) gives x1 = 0.1 and x2 = -20, so the result is 1.
	 */
	public int dominates(Architecture a1, Architecture a2) {
		double x1 = a1.result.getBenefit() - a2.result.getBenefit();
		double x2 = a1.result.getCost() - a2.result.getCost();
		if (x1 >= 0 && x2 <=0 && (x1!=0 || x2!=0)) {
			return 1;
		}
		else if (x1 <= 0 && x2 >=0 && (x1!=0 || x2!=0)) {
			return -1;
		} 
		else {
			return 0;
		}
	}
	
	public int getNits() {
		return nits;
	}
	
    /**
     * Depth-first: the value of each decision is drawn before those of the decisions that follow
     * it, in the order of its post-decision list.
     */
    private void buildRandomArchitecture(Architecture arch, Decision d) throws Exception {
        d.getRandomValue(arch);
        for (Decision d2 : d.getPostDecisions()) {
            buildRandomArchitecture(arch, d2);
        }
    }

	public List<Architecture> generatePseudoRandomPopulation() throws Exception {
		List<Architecture> archs = new ArrayList<Architecture>();
		// First half: random architectures with one empty orbit, repaired afterwards
		for (int i=0; i < search_options.getPopulationSize() / 2; i++) {
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			arch.setRandomEmptyOrbits(1);
			// After one orbit is emptied, the payload-assignment decision repairs the architecture
			// before its consistency is checked.
			DecisionTree.getInstance().getDecision("payload-assignment").recursiveRepair(arch);
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			arch.setVariable("id", "sm" + narchs);
			if (!arch.checkConsistency()) {
				System.err.println("Inconsistent random architecture: " + arch.toFactString());
				System.exit(1);
			} else {
				archs.add(arch);
			}
		}
		// Second half: fully random architectures
		for (int i=0; i < search_options.getPopulationSize() - search_options.getPopulationSize() / 2; i++) {
			Architecture arch = new Architecture();
			buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());
			int narchs = ArchTradespaceExplorer.getInstance().incArchCount();
			arch.setVariable("id", "sm" + narchs);
			if (!arch.checkConsistency()) {
				System.err.println("Inconsistent random architecture: " + arch.toFactString());
				System.exit(1);
			} else {
				archs.add(arch);
			}
		}
		return archs;
	}
}
