package cn.gundam.sdk.shell.open;

/**
 * The game's parameters, handed to initSdk under "gameParams".
 */
public class ParamInfo {

    private int gameId;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
