[BUSINESSFLAG]
1
[MOREURL]
3g.moregames.example
