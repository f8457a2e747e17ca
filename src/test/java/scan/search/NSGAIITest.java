/*
 * Tests the NSGA-II search on architectures whose benefit and cost are set by hand: the pairwise
 * dominance check, sorting into numbered fronts, population statistics and survivor selection.
 * Every NSGAII here is built from the static SCAN.search_ops that the loaded scenario sets.
 */
package scan.search;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import scan.SCAN;
import scan.Scenarios;
import scan.elements.Architecture;
import scan.results.Result;

public class NSGAIITest
{
    private NSGAII search;

    @Before
    public void loadScenario() throws Exception
    {
        // This runs before every test because the selection test overwrites SCAN.search_ops with a
        // smaller population size.
        SCAN.parse_config_file("TestCase_wgs.INPUTS");
        search = new NSGAII(SCAN.search_ops);
    }

    private static Architecture withResult(double benefit, double cost) throws Exception
    {
        // Only result is set and no decision variables are filled, so these tests exercise the
        // objectives alone.
        Architecture arch = new Architecture(1);
        arch.result = new Result(benefit, cost);
        return arch;
    }

    @Test
    public void dominatesWantsMoreBenefitAndLessCost() throws Exception
    {
        Architecture a = withResult(0.5, 100);
        // 1 means a dominates, -1 means the other dominates, and 0 means neither does. (0.5,100)
        // beats (0.5,120) on cost at equal benefit, loses to (0.6,100), trades off against
        // (0.6,120) and ties with itself.
        assertEquals(1, search.dominates(a, withResult(0.4, 120)));
        assertEquals(1, search.dominates(a, withResult(0.5, 120)));
        assertEquals(-1, search.dominates(a, withResult(0.6, 100)));
        assertEquals(0, search.dominates(a, withResult(0.6, 120)));
        assertEquals(0, search.dominates(a, withResult(0.5, 100)));
    }

    @Test
    public void nonDominatedSortingPutsEachArchitectureInItsFront() throws Exception
    {
        Architecture best_value = withResult(0.9, 100);
        Architecture best_benefit = withResult(0.95, 300);
        Architecture second = withResult(0.5, 200);
        Architecture third = withResult(0.4, 300);
        List<Architecture> population = Arrays.asList(third, best_value, second, best_benefit);
        // Fronts are numbered from 1. best_value and best_benefit trade benefit against cost,
        // best_value beats second, and second beats third. Input order is kept within a front, and
        // the key after the last front maps to an empty list.
        HashMap<Integer, java.util.ArrayList<Architecture>> fronts = search.nonDominatedSorting(population);
        assertEquals(Arrays.asList(best_value, best_benefit), fronts.get(1));
        assertEquals(Arrays.asList(second), fronts.get(2));
        assertEquals(Arrays.asList(third), fronts.get(3));
        assertEquals(Arrays.asList(), fronts.get(4));
    }

    @Test
    public void statsAreRecordedWhenOneArchitectureDominatesTheRest() throws Exception
    {
        // The test passes as long as the call completes; (0.8, 2105) dominates both other
        // architectures.
        search.updatePopulationStats(Arrays.asList(withResult(0.8, 2105), withResult(0.5, 3000), withResult(0.3, 2500)), 1);
    }

    @Test
    public void selectionKeepsWholeFrontsThenTheLeastCrowdedOfTheLast() throws Exception
    {
        SCAN.parse_config_file(Scenarios.shippedWith("(population-size 20)", "(population-size 3)"));
        SCAN.search_ops.initialize();
        Method selection = NSGAII.class.getDeclaredMethod("selection_NSGA2", List.class);
        selection.setAccessible(true);
        Architecture best = withResult(0.9, 100);
        Architecture high = withResult(0.85, 400);
        Architecture crowded = withResult(0.84, 390);
        Architecture low = withResult(0.5, 150);
        // best dominates the other three and forms front 1. high, crowded and low trade off in
        // front 2, which has only two of the three places. crowded lies between low and high in
        // both benefit and cost, so it is the one dropped.
        List<Architecture> kept = (List<Architecture>) selection.invoke(new NSGAII(SCAN.search_ops), Arrays.asList(best, high, crowded, low));
        assertEquals(new HashSet<Architecture>(Arrays.asList(best, high, low)), new HashSet<Architecture>(kept));
        // fewer architectures than the population size: all of them stay
        assertEquals(Arrays.asList(best, high), selection.invoke(new NSGAII(SCAN.search_ops), Arrays.asList(best, high)));
    }
}
