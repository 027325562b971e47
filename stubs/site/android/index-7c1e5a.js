loadLib("libs/egret.min.js");loadLib("libs/game.min.js");
