/*
 * Stands in for a human player behind the agent interface. Its decision methods return fixed
 * values and do nothing, while youWon picks a victory message, either a custom one from
 * preferences or one from a built-in list.
 */
import java.util.Random;

public class HumanAgent implements LuxAgent {

	Board board;
	int ID;


	public String name() { return "Human"; }

	public void setPrefs(int newID, Board theboard) {
		ID = newID;
		board = theboard;
	}
	
	/**
	 * Always asks for two defence dice.
	 */
	public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender){		return 2;	}

	public int pickCountry(){ return -1; }
	public int placeInitialArmy() { return -1; }
	public void cardsPhase(Card[] cards) {}
	public void placeInitialArmies(int numberOfArmies) {}
	public void placeArmies(int numberOfArmies) {}
	public void attackPhase() {}
	/**
	 * Returns a very large number of armies to move in.
	 */
	public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender) {return 1000000; }
	public void fortifyPhase() {}
	public String message(String message, Object data){ return null; }

	static String[] answers = {
		"I am Human, hear me roar",
		"Congrats Human",
		"You're a credit to humanity",
		"Way to go, champ",
		"You win! Now take off your pants",
		"Look outside, you're king of the world",
		"You risk-ed it all and took it...all",
		"Win 10 more times and I'll tell you a secret!",
		"You win! Now go to makersite.example",
		"Way to go, chump...I mean...chimp.",
		"You sunk my battle-Lux",
		"MORTAL KOMBAT!",
		"I'll bet you a sapling you can't win again",
		"You take a lickin' and keep on...Luxin'",
		"You get a degree in Luxology!",
		"Like a virgin, Luxed for the very first time",
		"The Lux-addict is in my mind",
		"I Lux you were here",
		"Welcome to the Luxchine",
		"I have become,\n comfortably Luxed",
		"It's too late to Lux the weight you used to need",
		"You're like Win-nie, but where's your...poo",
		"You're like that guy from American History Lux",
		"You're like that guy, you know, Malcom Lux?",
		"Speaking words of wisdom, Lux it be",
		"This week, on the Lux-Philes...you win",
		"Lux like an Egyptian",
		"Blinded by the Lux",
		"You're high-class in borrowed Lux",
		"The cow says...Lux",
		"Now it's time to fortify your SOUL!",
		"Is this the real life?\nIs this just Luxtasy?",
		"Caught in a Luxslide,\nNo escape from reality",
		"Oh the humanity!!!"
	};

	public String youWon(){
		Random rand = new Random();
		//first see if there are any custom end game messages to be said...
		int number = Prefs.getInt("winMessageNumber", 0);
		if (number > 0) {
			String winningNick = Prefs.get("winningMessagesNick", "");
			if ( "".equals( winningNick.trim() ) || winningNick.trim().equals( board.getPlayerName( ID ) ) ) {
				return Prefs.get("winMessage"+rand.nextInt(number), "I win!");
			}
		}

		//otherwise, return a boring old nonspecific message
		return answers[rand.nextInt(answers.length)];
	}
}
