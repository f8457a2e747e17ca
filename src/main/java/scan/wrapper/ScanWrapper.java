/*
 * Reads a configuration file, sets up the shared search, exploration and evaluation singletons,
 * and scores architectures as a benefit and cost pair. The constructors run initialize once, so
 * the evaluator field is set before evaluate is called; if setup throws, the exception is only
 * printed and evaluator may stay null. main builds a random architecture by walking the decision
 * tree from its root, discards it if it fails the consistency check, and prints its evaluation.
 */
package scan.wrapper;

import java.util.ArrayList;
import java.util.Random;

import scan.ArchTradespaceExplorer;
import scan.ArchitectureEvaluator;
import scan.SCAN;
import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.results.Result;

public class ScanWrapper {
    public String input_file;
    public ArchitectureEvaluator evaluator;
    public static Random rnd = new Random();

    public ScanWrapper(String input_file){
        this.input_file = input_file;

        this.initialize();
    }

    public ScanWrapper(){
        this.input_file = "TestCase_wgs.INPUTS";

        this.initialize();
    }

    /**
     * The order matters: the configuration is parsed first, then search operations and the
     * explorer are initialized, and only then is the evaluator fetched and reset.
     */
    private void initialize(){
        try {
            // 1. Load configuration file
            SCAN.parse_config_file(this.input_file);

            // 2. Search ops
            SCAN.search_ops.initialize();
            ArchTradespaceExplorer explorer = ArchTradespaceExplorer.getInstance();
            explorer.initialize();
            explorer.resource.clear();

            // 3. Initialize evaluator
            evaluator = ArchitectureEvaluator.getInstance();
            evaluator.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Double> evaluate(Architecture arch){
        // The list holds benefit at index 0 and cost at index 1; if evaluation throws, it comes
        // back empty, and if only getCost throws it holds just the benefit.
        ArrayList<Double> results = new ArrayList<>();
        Result res;

        try {

            // Evaluate architecture
            System.out.println("--> STARTING EVAL");
            res = evaluator.evaluateArchitecture(arch);
            System.out.println("--> FINISHED EVAL");
            results.add(res.getBenefit());
            results.add(res.getCost());

        } catch(Exception ex){
            ex.printStackTrace();
        }



        return results;

    }

    public static void main(String[] args){
        ScanWrapper wrapper = new ScanWrapper();
        Architecture arch = wrapper.getRandomArchitecture(); // NOTE: May return null if consistency problems
        if (arch != null) {
            ArrayList<Double> results = wrapper.evaluate(arch);
            System.out.println(results);
        }
    }


    /**
     * Any exception or failed consistency check gives null, so callers must check before
     * evaluating, as main does.
     */
    private Architecture getRandomArchitecture() {
        Architecture arch = new Architecture();

        try {
            // Build random architecture
            buildRandomArchitecture(arch, DecisionTree.getInstance().getRoot());

            // Assign id
            arch.setVariable("id", "sm1");

            // Reject inconsistent architecture, otherwise print it (debug)
            if (!arch.checkConsistency()) {
                System.err.println("Inconsistent random architecture: " + arch);
                return null;
            }
            System.out.println("\n" + arch + "\n");

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return arch;
    }

    /**
     * Each decision picks its value on arch before its post decisions recurse, so the tree is
     * filled depth-first from the root.
     */
    private void buildRandomArchitecture(Architecture arch, Decision d) throws Exception {
        // Pick up random value
        d.getRandomValue(arch);

        // Apply decision to post decisions
        for (Decision d2 : d.getPostDecisions())
            buildRandomArchitecture(arch, d2);
    }

}
