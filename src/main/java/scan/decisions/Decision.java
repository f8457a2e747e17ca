package scan.decisions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.elements.Architecture;
import scan.elements.Element;
import scan.elements.Variable;

/**
 * Abstract class of Decisions
 */
public abstract class Decision extends Element implements Comparable<Decision>, Serializable
{

    /**
     * Auto-Generated Serial Version 
     */
    private static final long serialVersionUID = -3799222490588314522L;
    
    /**
     * Decision name
     */
    protected final String name;
    
    /**
     * Variable type
     */
    protected final String type;

    /**
     * Random generator
     */
    protected final Random rnd;

    /**
     * List of decisions that must be made before this one
     */
    protected List<Decision> preDecisions;
    
    /**
     * List of decisions that must be made after this one
     */
    protected List<Decision> postDecisions;

    /**
     * Empty constructor
     */
    protected Decision()
    {
        // The fields are final, so each constructor must set all of them. Both lists start empty
        // so the add methods work without calling a setter first.
        this.name = "";
        this.type = ""; 
        this.rnd = new Random();
        this.preDecisions = new ArrayList<Decision>();
        this.postDecisions = new ArrayList<Decision>();
    }

    /**
     * Standard constructor
     * @param f fact describing the decision
     * @throws Exception getSlotValue in input fact
     */
    protected Decision(final Fact f) throws Exception
    {
        super(f);
        // Read from the "name" and "type" slots that Element's constructor put in var_map.
        // Subclasses use name as the key for getVariable and setVariable.
        this.name = (String) var_map.get("name").getValue();
        this.type = (String) var_map.get("type").getValue();
        // The generator is unseeded, so draws differ from run to run. Every decision owns its own
        // generator.
        this.rnd = new Random();
        this.preDecisions = new ArrayList<Decision>();
        this.postDecisions = new ArrayList<Decision>();
    }

    @Override
    public int compareTo(final Decision other)
    {
        // Only tells equal names (ignoring case) from different ones. It never returns a negative
        // value, so it gives no order between distinct decisions.
        if (this.name.equalsIgnoreCase(other.name)) return 0;
        return 1;
    }
    
    /**
     * Get name of the variable
     * @return the decision name as a String
     */
    public String getDecisionName() { 
        return this.name; 
    }

    /**
     * Get type of the variable
     * @return the decision type as a string
     */
    
    public String getDecisionType() { 
        return this.type; 
    }

    /**
     * Obtain list of decisions recommended to be executed before this decision
     * @return List of decisions recommended to be executed before this decision
     */
    public List<Decision> getPreDecisions()
    {
        // Returns the live list, so changes made by the caller reach this decision.
        return preDecisions;
    }

    /**
     * Set the list of decisions that recommended be executed before this decision
     * @param preDecisions List of decisions that recommended be executed before this decision
     */
    public void setPreDecisions(final List<Decision> preDecisions)
    {
        // Keeps the given list itself, so later addPreDecision calls modify the caller's list.
        this.preDecisions = preDecisions;
    }
    
    /**
     * Adds a decision or something else that would have to be done before this
     * @param preDecision the decision 
     */
    public void addPreDecision(final Decision preDecision)
    {
        this.preDecisions.add(preDecision);
    }

    /**
     * Get the list of evaluations to be executed after this decision 
     * @return the list of evaluations to be executed after this decision 
     */
    public List<Decision> getPostDecisions()
    {
        return postDecisions;
    }

    /**
     * Set the list of evaluations to be executed after this decision
     * @param postDecisionList the list of decisions to be executed after this decision
     */
    public void setPostDecisions(final List<Decision> postDecisionList)
    {
        this.postDecisions = postDecisionList;
    }

    /**
     * Adds a decision or something to be done after this decision
     * @param postDecision the decision
     */
    public void addPostDecision(final Decision postDecision)
    {
        this.postDecisions.add(postDecision);
    }

    /**
     * Mutate the decision value of the given architecture 
     * @param arch the mutated architecture
     * @throws Exception mutateDecision, setVariable
     */
    public void mutateValue( final Architecture arch ) throws Exception {
        
        // Mutate decision variable value
        mutateDecisionValue( arch );
        
        // Update necessary post-decisions
        for ( final Decision d : postDecisions ) {
            // Only direct post-decisions are repaired, not their own post-decisions;
            // recursiveRepair walks the whole chain.
            d.repairDecisionValue( arch );    
        }
    }

    /**
     * A father and a mother are to be crossed in order to generate a child
     * 
     * @param father architecture that mates
     * @param mother architecture that mates
     * @param children the list of children generated
     * @throws Exception crossover
     */
    public void crossoverArchitectures(final Architecture father, final Architecture mother, final List<Architecture> children) throws Exception
    {
        
        // Crossover decision variable value
        crossover( father, mother, children );
            
        // Update necessary post-decisions
        for ( final Decision new_d : postDecisions ) {
            // Runs depth first: each post-decision then crosses its own post-decisions. A decision
            // reachable by two paths runs twice, and a cycle never ends.
            new_d.crossoverArchitectures( father, mother, children );
        }
    }

    /**
     * recursively invoke the repair decision, remarkable for decsions with post decisions 
     * @param arch the architecture of which the decision is to be repaired
     * @throws Exception a repairDecision
     */
    public void recursiveRepair( final Architecture arch ) throws Exception {
        
        // Repair decision variable value
        repairDecisionValue( arch );
        
        // Update necessary post-decisions
        for ( final Decision new_d : postDecisions ) {
            // Same walk as crossoverArchitectures: the parent is repaired before its
            // post-decisions, and a cycle never ends.
            new_d.recursiveRepair( arch );
        }
    }
    
    /**
     * recursively invoke the intialize decision, remarkable for decsions with post decisions 
     * @param arch the reference architecture used to initialize the values
     * @throws Exception initializeValues
     */
    public void recursiveInitialize( final Architecture arch ) throws Exception
    {
        // Initialize decision variable values
        initializeValues( arch );
        System.out.println( "--> DECISION INIT: " + name );
        // Update necessary post-decisions
        for ( final Decision new_d : postDecisions ) {
            // A decision reachable by two paths is initialized twice, and a cycle never ends.
            new_d.recursiveInitialize( arch );
        }
    }
    
    /**
     * Does nothing
     * @param father receives the value from this father
     * @param mother receives the value from this mother
     * @param children list of children, to be initialized by crossover with an initial value
     * @param d The starting decision for the crossover
     * @throws Exception never
     */
    public void recursiveCrossover( final Architecture father, final Architecture mother, final List<Architecture> children, final Decision d ) throws Exception {
    }

    /**
     * Evaluate all the options for the architecture
     * @param arch decision is made based on which architecture
     * @param options the options to evaluate
     * @throws Exception distance
     */
    protected void compareOptions( final Architecture arch, final List<DecisionOption> options ) throws Exception {
        
        for( final DecisionOption option : options ) {
            distance(arch, option);
        }
    }
    
    /**
     * @param options a list of decision options 
     * @return a random option among those at minimum distance from the current architecture
     * @throws Exception property of decisions
     */
    protected DecisionOption getMinDistanceOption(final List<DecisionOption> options) throws Exception { 

        // Sorts the caller's list in place by DecisionOption's natural order, which must put the
        // smallest distance first. Throws IndexOutOfBoundsException on an empty list.
        Collections.sort( options );
        final Double min_distance = options.get( 0 ).getDistance();
        int max_ind;
        // max_ind ends at the first option farther than the minimum
        for (max_ind = 1; max_ind < options.size() && !(options.get( max_ind ).getDistance() > min_distance); ++max_ind);
        // Picks uniformly among the options tied at the minimum. For example, distances 1, 1, 3
        // give max_ind 2, so index 0 or 1 is returned.
        return options.get( rnd.nextInt( max_ind ) );
    }
    
    
    /**
     * Initialize the available values of the decision
     * @throws Exception getVariable
     * @param arch architecture to initialize
     */
    public abstract void initializeValues(final Architecture arch) throws Exception;
    
    
    /**
     * Set a random value for this decisions.
     * The value must satisfy pre and postDecisions for architecture coherence.
     * @param arch random architecture
     * @throws Exception getVariable
     */
    public abstract void getRandomValue(final Architecture arch) throws Exception;
    
    /**
     * Mutate decision variable value
     * @param arch mutated architecture
     * @throws Exception getVariable
     */
    protected abstract void mutateDecisionValue( final Architecture arch ) throws Exception;
    
    
    /**
     * Repairs the decision value so that it is consistent with the architecture
     * @param arch architecture to repair
     * @throws Exception getVariable
     */
    protected abstract void repairDecisionValue( final Architecture arch ) throws Exception;
    
    /**
     * This is the crossover process for concrete decisions
     * 
     * @param father receives the value from this father
     * @param mother receives the value from this mother
     * @param children list of children, to be initialized by crossover with an initial value
     * @throws Exception getVariable
     */
    protected abstract void crossover( final Architecture father, final Architecture mother, final List<Architecture> children ) throws Exception;
    
    /**
     * obtain a list of options for this decision,
     * constructed based on the decisions that have definitely been made
     * @param arch the architecture in which the decisions have to be taken
     * @return the list of options
     * @throws Exception arch
     */
    protected abstract List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception;
    
    
    /**
     * Sets the distance of the option to the architecture
     * @param arch architecture to compare with
     * @param option the option to be evaluated
     * @throws Exception getVariable
     */
    public abstract void distance(Architecture arch,DecisionOption option) throws Exception;

    /**
     * Sets an empty value for this decision
     * @param arch architecture to update
     * @throws Exception getVarMap
     */
    @SuppressWarnings("unchecked")
    public void getEmptyValue(final Architecture arch) throws Exception {
     
        // A type of "multislot" (ignoring case) gets an empty list; every other type gets null.
        if (type.equalsIgnoreCase("multislot")) arch.getVarMap().put(name, new Variable(name, this, new ArrayList()));
        else arch.getVarMap().put(name, new Variable(name, this, null));
    }
    
    
    /**
     * Check decision value consistence with the architecture
     * @param arch the architecture to check
     * @return true if the architecture with the decision is verified, false otherwise
     * @throws Exception getVariable
     */
    public abstract boolean checkConsistency(final Architecture arch) throws Exception;
}
