/*
 * Collects the bullet hits and scans a robot records during a battle, then at the end checks them
 * and posts a score summary as JSON over HTTP. The add methods only fill two lists. submit must
 * come after the battle: it rejects runs with no hits, no scans or any opponent outside five named
 * sample robots, then derives a fitness value and posts all stats with the team name.
 */
package performance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import robocode.BattleResults;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class EvaluateFire {
	private BattleResults results;
	private String teamName;

	/**
	 * Events are kept in arrival order, with repeats, so the checks in submit reduce them to
	 * distinct robot names.
	 */
	private ArrayList<BulletHitEvent> hits = new ArrayList<>();
	private ArrayList<ScannedRobotEvent> scaned = new ArrayList<>();

	public EvaluateFire(String teamName) {
		this.teamName = teamName;
	}

	public void addHit(BulletHitEvent event) {
		hits.add(event);
	}

	public void addScanned(ScannedRobotEvent event) {
		scaned.add(event);
	}

	/**
	 * Matching is exact and case-sensitive against full class names, so a renamed or repackaged
	 * opponent fails the check.
	 */
	private boolean isValidEnemy(String nome) {
		return nome.equals("sample.Crazy") || nome.equals("sample.Corners") || nome.equals("sample.Walls")
				|| nome.equals("sample.SittingDuck") || nome.equals("sample.Fire");
	}

	/**
	 * Returns false on any failed check or on an I/O error. Returns true once the request has been
	 * sent, whatever response code comes back.
	 */
	public boolean submit(BattleResults results) {
		this.results = results;
		if (hits.size() == 0) {
			System.out.println("Erro: Não acertou em nenhum robot");
			return false;
		}

		if (scaned.size() == 0) {
			System.out.println("Erro: Não viu nenhum robot");
			return false;
		}
		hits.stream().map(x -> x.getName()).distinct().forEach(x -> System.out.println(x));
		scaned.stream().map(x -> x.getName()).distinct().forEach(x -> System.out.println(x));
		// allMatch needs every distinct name to pass, so one wrong opponent fails the whole run.
		boolean validHits = hits.stream().map(x -> x.getName()).distinct().allMatch(x -> isValidEnemy(x));
		boolean validScanned = scaned.stream().map(x -> x.getName()).distinct().allMatch(x -> isValidEnemy(x));
		if (!validHits || !validScanned) {
			System.out.println("Erro: Lutou com robots inválidos");
			return false;
		}
		boolean doubt = false;
		// Four accepted names seen, for example, gives a count of 4 and sets doubt, but the run is
		// still posted.
		if (scaned.stream().map(x -> x.getName()).distinct().count() != 5)
			doubt = true;
		double bullet = this.results.getBulletDamage();
		double damage = this.results.getRamDamage();
		double firsts = this.results.getFirsts();
		double survivor = this.results.getLastSurvivorBonus();
		double bulletBonus = this.results.getBulletDamageBonus();
		double score = this.results.getScore();
		double survival = this.results.getSurvival();
		double seconds = this.results.getSeconds();
		double thirds = this.results.getThirds();
		double rank = this.results.getRank();
		// The earlier empty-list checks make these reductions non-empty, so get() cannot fail
		// here.
		String distinctHits = hits.stream().map(x -> x.getName()).distinct().reduce((a, b) -> a + "," + b).get();
		String distinctScaned = scaned.stream().map(x -> x.getName()).distinct().reduce((a, b) -> a + "," + b).get();
		// For rank 2, survival 50, survivor bonus 10, bullet 100, bullet bonus 20, one first and
		// no seconds or thirds: (6-2)*2 = 8, then 8+50+10+100+20+100 = 288.
		double fitness = ((6 - rank) * rank)+survival + survivor + bullet + bulletBonus + firsts * 100+seconds*80+thirds*50;

		HttpURLConnection postConnection = null;
		try {
			JSONObject json = new JSONObject();
			// Numbers are sent as strings, because each is concatenated with an empty string.
			json.put("bullet", bullet + "");
			json.put("damage", damage + "");
			json.put("firsts", firsts + "");
			json.put("survivor", survivor + "");
			json.put("bulletBonus", bulletBonus + "");
			json.put("score", score + "");
			json.put("survival", survival + "");
			json.put("seconds", seconds + "");
			json.put("thirds", thirds + "");
			json.put("rank", rank + "");
			json.put("fitness", fitness + "");
			json.put("doubt", doubt + "");
			json.put("distinctHits", distinctHits);
			json.put("distinctScaned", distinctScaned);
			json.put("team", teamName);
			System.out.println("A enviar pedido");
			URL url = new URL("http://localhost:3000/api/posts");
			postConnection = (HttpURLConnection) url.openConnection();
			postConnection.setRequestMethod("POST");
			postConnection.setRequestProperty("Content-Type", "application/json");
			postConnection.setDoOutput(true);
			try (OutputStream os = postConnection.getOutputStream()) {
				os.write(json.toString().getBytes());
				os.flush();
			}
			int responseCode = postConnection.getResponseCode();
			System.out.println(responseCode);
			// Only a 201 response has its body read and printed. Other codes just log a failure.
			if (responseCode == HttpURLConnection.HTTP_CREATED) { // success
				try (BufferedReader in = new BufferedReader(new InputStreamReader(postConnection.getInputStream()))) {
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					System.out.println(response.toString());
				}
			} else {
				System.err.println("POST FAILED");
			}
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is released on every path, including errors.
			if (postConnection != null)
				postConnection.disconnect();
		}
		return false;
	}
}
