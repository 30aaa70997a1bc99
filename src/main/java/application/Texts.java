/*
 * Holds the user-visible strings for two languages as parallel arrays, where the same index means
 * the same message in each. setLang picks one array, and get returns the entry at a given index
 * from the picked array, so setLang must run before the first get. Callers refer to messages only
 * by number. Inserting or removing an entry therefore shifts every later index and must be done at
 * the same position in both arrays.
 */
package application;

public class Texts {

	/**
	 * English messages, with each index written in a trailing comment from 0 to 97. A final empty
	 * string follows, giving 99 entries in all. Leading and trailing spaces inside entries, such
	 * as in 28, 29, 57 and 67, are part of the displayed text and sit next to other labels or
	 * values, so trimming them changes the layout.
	 */
	String[] englishTexts = {
			"Start a new game",         // 0
			"Quit game",            // 1
			"Statistics",          // 2
			"Settings",            // 3
			"Help and about",            // 4
			"End this nightmare",            //  5
			"Error reading setup file ",            //   6
			"Click Play button to start a new game", // 7
			"You are a winner!",	 // 8
			"You lose this game!",	 // 9
			"You're pathetic!",	     // 10
			"OK - well done!",		 // 11
			"Sorry - try again!",	 // 12	
			"Hmm - another loss, I'm afraid. Quit?",  // 13	
			"Confirmation",  	     // 14
			"Closing program",  	 // 15
			"Wanna save the game?",  // 16	
			"Yes",					 // 17
			"No",					 // 18
			"Cancel",				 // 19
			"Loading saved game...", // 20
			"Cannot read saved game file!",	 // 21
			"Not a legal move!",			 // 22
			"You're not allowed to deal cards with an empty column", // 23
			"Suite completed!",		 // 24
			"New game started",		 // 25
			"Game settings",	     // 26
			"Language:",	         // 27
			"  Show column markers", // 28
			"  Auto-dump cards",	 // 29
			"No of cards to flip:",  // 30
			"Sound effects",	     // 31
			"  Activate",		     // 32
			"Card decks",		     // 33
			"Background",			 // 34
			"Choose a card deck",    // 35
			"Cardbacks",	         // 36
			"Choose cardbacks",	     // 37
			"Choose background",	 // 38
			"Click image to select", // 39
			"Close",				 // 40
			"A pieceful place",		 // 41
			"in a violent world...", // 42
			"Help",					 // 43
			"Scoring",	             // 44		
			"Last score:",	         // 45
			"High score:",			 // 46
			"In a row",				 // 47
			"Winning streak:",		 // 48
			"Losing streak:",		 // 49
			"Present:",				 // 50
			"Totals",				 // 51
			"Wins:",	             // 52
			"Losses:",	             // 53
			"Win ratio:",	         // 54
			"Trend",				 // 55
			"Reset",				 // 56
			" - new record!",		 // 57
			"Reset puzzle",		     // 58
			"Backward", 			 // 59
			"Mark state",			 // 60
			"Return to mark",		 // 61
			"Forward",				 // 62
			"To last state",		 // 63
			"Cards left:",			 // 64
			"Score:",				 // 65
			"Time:",				 // 66
			"Game nr: ",			 // 67
			"Want to discard your lousy record?", // 68
			"Flips left:",			 // 69
			"Go buy a lottery ticket!",  // 70
			"What incredible luck!!!",  // 71
			"Not exactly fast, are we?",  // 72
			"Nice going!",			 // 73
			"That was soo good!",		 // 74
			"Sheer luck!!!",			 // 75
			"Get a life!!!",		 	 // 76
			"Not too bad!",				 // 77
			"Piece of cake!",			// 78
			"Why don't you quit now!",	 // 79
			"Sorry, but you're a loser!",	 // 80
			"That was really lousy!",	 // 81
			"Consider this as time lost!", // 82
			"Hmmm, you know the rules?",  // 83
			"You're a joke!",  			// 84
			"Bad luck, maybe?",			// 85
			"Get a life!",		 	 // 86
			"My grandma plays better!",		// 87
			"It's not that easy!",			// 88
			"You'd better quit now!",		// 89
			"Your record sucks!",			// 90
			"Aren't you ashamed?",			// 91
			"Nothing to brag about!",		// 92
			"Click to remove cards", // 93
			"Flip cards to bank", // 94
			"All bank refills done!", // 95
			"Bank flip successfully done", // 96
			"No moves", // 97
			""
	};
	/**
	 * Swedish messages, kept index-aligned with englishTexts: entry n here must be the translation
	 * of entry n there. This array also has 99 entries, with the same trailing empty string. Some
	 * wordings repeat at different indices, for example 48 and 52, so lookups depend only on
	 * position and never on text.
	 */
	String[] swedishTexts = {
			"Starta ett nytt spel",     // 0
			"Avsluta spelet",        // 1
			"Statistik",            // 2
			"Inställningar",        // 3
			"Hjälp och Om",           // 4
			"Avsluta den här mardrömmen",         //  5
			"Fel vid inläsning av config-filen ",     //   6
			"Klicka på Spela-knappen för att starta ett nytt spel", // 7
			"Du är en vinnare!",		// 8
			"Det här spelet förlorar du!",	 // 9
			"Du är patetisk!",	// 10
			"OK - bra gjort!",		// 11
			"Sorry - försök igen!",	 // 12	
			"Hmm - en ny förlust är jag rädd. Avsluta?",  // 13	
			"Bekräftelse",  	// 14
			"Avslutar programmet",  	 // 15
			"Vill du spara spelet?",  // 16	
			"Ja",					// 17
			"Nej",					// 18
			"Avbryt",				// 19
			"Laddar sparat spel...",	// 20
			"Kan inte läsa in sparat spel!",	// 21
			"Felaktigt drag!",				// 22
			"Du får inte dela ut kort när en kolumn är tom", // 23
			"Sviten komplett!",		// 24
			"Nytt spel startat",			// 25
			"Spelet",			// 26
			"Språk:",		 // 27
			"  Visa kolumn-markeringar", // 28
			"  Auto-borttag av kort",	 // 29
			"Antal kort som vänds upp:",	// 30
			"Ljudeffekter",		// 31
			"  Aktivera",			// 32
			"Spelkort",				// 33
			"Bakgrund",				// 34
			"Välj en kortlek",			// 35
			"Baksidor",			// 36
			"Välj baksida",			// 37
			"Välj bakgrund",		// 38
			"Klicka på bilden för att välja",		// 39
			"Stäng",				// 40
			"En lugn plats",		// 41
			"i en orolig värld...",	// 42
			"Hjälp",				// 43
			"Poäng",				// 44
			"Senaste:",				// 45
			"Högsta:",				// 46
			"I rad",				// 47
			"Vinster:",				// 48
			"Förluster:",			// 49
			"Senast:",				// 50
			"Totalt",				// 51
			"Vinster:",				// 52
			"Förluster:",			// 53
			"Vinstandel:",			// 54
			"Trend",				// 55
			"Nollställ",			// 56
			" - rekord!",			// 57
			"Återställ pusslet",	// 58
			"Bakåt", 				// 59
			"Markera läge",		// 60
			"Åter markerat läge",	// 61
			"Framåt",				// 62
			"Åter sista läge",		// 63
			"Kort kvar:",			// 64
			"Poäng:",				// 65
			"Tid:",					// 66
			"Spel nr: ",			// 67
			"Vill du rensa din usla historia?", // 68
			"Flips kvar:",			// 69
			"Köp en lott!",		// 70
			"Snacka om tur!!!",  	// 71
			"Du är inte snabb, direkt",  	// 72
			"Snyggt jobbat!",		// 73
			"Det där var såå bra!",		// 74
			"Ren tur!!!",			// 75
			"Skaffa ett liv!!!",	// 76
			"Inte så dåligt!",		// 77
			"Lätt som en plätt!",	// 78
			"Varför inte lägga av nu?",	// 79
			"Sorry, men du är en loser!",	// 80
			"Det där var riktigt uselt!",	// 81
			"Se det här som förlorad tid!",	// 82
			"Hmmm, kan du reglerna?",  	// 83
			"Du är ett skämt!",  			// 84
			"Ren otur, kanske?",			// 85
			"Skaffa ett liv!",				// 86
			"Min mormor spelar bättre!",	// 87
			"Inte så lätt - tydligen!",		// 88
			"Varför inte lägga av nu?",		// 89
			"Ditt rekord suger!",			// 90
			"Borde du inte skämmas?",		// 91
			"Inget att skryta om!",			// 92
			"Klicka för att ta bort kort", // 93
			"Vänd tillbaka korten", // 94
			"Alla bank-'flips' gjorda!", // 95
			"Bank-'flip' avklarad", // 96
			"Inget drag", // 97
			""
	};
	/**
	 * The array currently in use, shared with the chosen language array rather than copied. It
	 * stays null until setLang is called, so any get before that throws a NullPointerException.
	 */
	String[] texts;
	
	/**
	 * Only 0 selects English. Every other value, including negative or larger codes, selects
	 * Swedish. Calling this again switches all later lookups at once, but text already handed out
	 * by get is not updated.
	 */
	public void setLang(int l) {
		if (l==0)
			texts = englishTexts;
		else
			texts = swedishTexts;		
	}
	
	/**
	 * Returns the element at tnr from the selected array with no range check. An index below 0 or
	 * above 98 throws ArrayIndexOutOfBoundsException, and index 98 returns the empty string.
	 */
	public String get(int tnr) {
		return texts[tnr];
	}
}
