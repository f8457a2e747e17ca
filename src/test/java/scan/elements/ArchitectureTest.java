/*
 * Checks an architecture's distance, payload mutation, random payload masks and crossover on
 * scenarios built from TestCase_wgs.INPUTS. The payload assignment holds one bit mask per orbital
 * slot.
 */
package scan.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import scan.SCAN;
import scan.Scenarios;
import scan.decisions.DecisionTree;
import scan.search.NSGAII;

public class ArchitectureTest
{
    private static List<Architecture> randomArchitectures(String scenario) throws Exception
    {
        // Parsing comes first because it sets SCAN.search_ops and the decision tree, and
        // initialize fills in the option values.
        SCAN.parse_config_file(scenario);
        SCAN.search_ops.initialize();
        return new NSGAII(SCAN.search_ops).generatePopulation();
    }

    @Test
    public void distanceCountsThePayloadBitsAndStationsThatDiffer() throws Exception
    {
        // two orbital slots for three payloads: a mask is as wide as the payloads
        Architecture arch = randomArchitectures(Scenarios.shippedWith("GEO-1-3 MEO-3-4 LEO-6-8", "GEO-1-3 MEO-3-4")).get(0);
        // Fixing the stations means the distance counts only the changes made below.
        arch.setVariable("ground-stations", new ArrayList<String>(Arrays.asList("White-Sands")));
        assertEquals(0.0, arch.distance(arch), 0);

        // The copy's setVariable calls put in new Variables, so arch keeps its own values.
        Architecture other = new Architecture(arch);
        List<Integer> masks = new ArrayList<Integer>((List<Integer>) arch.getVariable("payload-assignment"));
        // Flipping the value 4 changes one payload bit of slot 1, and the added station makes the
        // second difference, giving 2.
        masks.set(1, masks.get(1) ^ 4);
        other.setVariable("payload-assignment", masks);
        other.setVariable("ground-stations", new ArrayList<String>(Arrays.asList("White-Sands", "Guam")));
        assertEquals(2.0, arch.distance(other), 0);
    }

    @Test
    public void payloadMutationFlipsOneStoredBitAndKeepsTheArchitectureConsistent() throws Exception
    {
        // The unmodified scenario is loaded, with three orbital slots.
        SCAN.parse_config_file("TestCase_wgs.INPUTS");
        // one bit away from no payload at all, which the mutation reaches one time in nine
        for (int run = 0; run < 100; run++)
        {
            Architecture arch = new Architecture(1);
            arch.setVariable("payload-assignment", new ArrayList<Integer>(Arrays.asList(1, 0, 0)));
            arch.setVariable("isl-payloads", new ArrayList<Integer>(Arrays.asList(0, 0, 0)));
            arch.setVariable("contract-modalities", new ArrayList<String>(Arrays.asList("procurement", "N/A", "N/A")));
            arch.setVariable("ground-stations", new ArrayList<String>(Arrays.asList("Guam")));
            arch.setVariable("user-ground-stations", new ArrayList<String>());
            arch.setVariable("fractionation-strategy", "all-mothers");
            DecisionTree.getInstance().getDecision("payload-assignment").mutateValue(arch);

            List<Integer> masks = (List<Integer>) arch.getVariable("payload-assignment");
            // Counts the bits that differ from [1, 0, 0]: turning slot 0 off gives bitCount(0 ^ 1)
            // = 1, with 0 for the others.
            int changed = Integer.bitCount(masks.get(0) ^ 1) + Integer.bitCount(masks.get(1)) + Integer.bitCount(masks.get(2));
            assertEquals(1, changed);
            // This covers the outcome where every mask is 0.
            assertTrue(arch.checkConsistency());
        }
    }

    @Test
    public void randomPayloadMasksReachEveryPayload() throws Exception
    {
        // with one payload the only mask that carries it is the full one
        boolean carried = false;
        for (Architecture arch : randomArchitectures(Scenarios.shippedWith("(payloads X Ka UHF)", "(payloads X)")))
            carried |= ((List<Integer>) arch.getVariable("payload-assignment")).contains(1);
        assertTrue(carried);
    }

    @Test
    public void crossoverChildrenAreConsistentAndShareOutTheParentsBits() throws Exception
    {
        List<Architecture> parents = randomArchitectures("TestCase_wgs.INPUTS");
        // Parents are paired 0 with 1, 2 with 3, and so on; an odd last parent is left out.
        for (int i = 0; i + 1 < parents.size(); i += 2)
            for (Architecture child : parents.get(i).crossover(parents.get(i + 1)))
                assertTrue(child.checkConsistency());

        // a second child gets each bit from the parent that the first child did not take it from
        List<Architecture> children = Arrays.asList(new Architecture(1), new Architecture(2));
        // Crossover is run here from the root decision into two fresh architectures.
        DecisionTree.getInstance().getRoot().crossoverArchitectures(parents.get(0), parents.get(1), children);
        for (int slot = 0; slot < 3; slot++)
        {
            int father = ((List<Integer>) parents.get(0).getVariable("payload-assignment")).get(slot);
            int mother = ((List<Integer>) parents.get(1).getVariable("payload-assignment")).get(slot);
            int first = ((List<Integer>) children.get(0).getVariable("payload-assignment")).get(slot);
            int second = ((List<Integer>) children.get(1).getVariable("payload-assignment")).get(slot);
            // Together the two equalities mean that a bit both parents share is in both children,
            // and a bit only one parent has is in exactly one child: with father 101 and mother
            // 011, the children can be 101 and 011, or 111 and 001.
            assertEquals(father & mother, first & second);
            assertEquals(father | mother, first | second);
        }
    }
}
