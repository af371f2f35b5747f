/*
 * Checks, on Robolectric, how TalkFilesData searches word names and how a category draws random
 * quiz words, using the content that Host.prepare sets up. The load method builds a fresh
 * TalkFilesData before each test, so no search list carries over between tests. Results are
 * compared as the space-joined names built by names, or as counts.
 */
package com.fensalia.selmemex.data;

import static org.junit.Assert.assertEquals;

import com.fensalia.selmemex.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.NodeList;

import java.util.HashSet;
import java.util.Set;

/** The rules the word screens, games and quizzes rest on, read from the delivered content. */
@RunWith(RobolectricTestRunner.class)
public class TalkFilesDataTest {

    private TalkFilesData mData;

    @Before
    public void load() throws Exception {
        Host.prepare();
        mData = new TalkFilesData(RuntimeEnvironment.getApplication());
    }

    /**
     * Joins the parsed Word names in node order with single spaces and trims the trailing one, so
     * three matches give "deer water berry" and no matches give an empty string.
     */
    private static String names(NodeList words) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < words.getLength(); i++) {
            result.append(Word.parse(words.item(i)).getName()).append(' ');
        }
        return result.toString().trim();
    }

    @Test
    public void wordSearchMatchesEnglishNameIgnoringCaseAndQuotesAndKeepsListUntilCleared() {
        assertEquals("dog", names(mData.getWords("DO")));
        // Without clearWords the earlier list comes back.
        assertEquals("dog", names(mData.getWords("er")));
        // Clearing here is what lets the next query run; the earlier call shows that "er" alone
        // still returned the "DO" list.
        mData.clearWords();
        // The quotes are dropped and case is ignored, so "\"eR\"" matches every English name
        // containing "er", in content order.
        assertEquals("deer water berry", names(mData.getWords("\"eR\"")));
        mData.clearWords();
        // The translation is not searched.
        assertEquals(0, mData.getWords("tavi").getLength());
        mData.clearWords();
        // An empty query matches every word, and the sample content holds 16.
        assertEquals(16, mData.getWords("").getLength());
    }

    @Test
    public void randomWordsPutExcludedWordInCorrectSlotAndNoWordTwice() {
        // Category 0 of the content is the one whose word nodes are read below as the category
        // node's children.
        Category animals = Category.parse(mData.getCategory(0));
        NodeList children = animals.getNode().getChildNodes();
        // The draws are random, so 20 rounds over every excluded index and every correct slot
        // raise the chance that a misplaced or repeated word shows up.
        for (int round = 0; round < 20; round++) {
            for (int excl = 0; excl < animals.getWordsCount(); excl++) {
                for (int correct = 0; correct < 4; correct++) {
                    Word[] words = animals.getRandomWords(4, excl, correct);
                    // The word at index excl among the category's child nodes must land exactly at
                    // index correct of the returned array.
                    assertEquals(Word.parse(children.item(excl)).getName(), words[correct].getName());
                    assertEquals(4, distinct(words));
                }
            }
            // The one-argument overload must also return eight words with no repeats.
            assertEquals(8, distinct(animals.getRandomWords(8)));
        }
    }

    /**
     * Counts unique names; a result equal to the array length means no word was drawn twice.
     */
    private static int distinct(Word[] words) {
        Set<String> names = new HashSet<>();
        for (Word word : words) {
            names.add(word.getName());
        }
        return names.size();
    }
}
