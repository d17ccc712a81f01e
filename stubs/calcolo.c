/*
 * STAND-IN for the calculation program of the parameters, which cannot be had here. It is not the
 * real calculation: the presumed revenue or fees are simply 1.25 times the declared costs.
 *
 * Usage: calcolo INPUT OUTPUT; exit status 0 when INPUT could be read and OUTPUT written.
 * INPUT: records of 600 characters: [0,2) modello dichiarativo, [2] tipo reddito ('1' self-employed,
 * '2' business), [3] '1' for euro, then up to 27 fields of 22 characters (code left-aligned in 6,
 * value right-aligned in 16). A missing field counts as 0.
 * OUTPUT: one CODE=value line per result: Congruita, MaggiorRicavo (tipo 2) or MaggioriCompensi
 * (tipo 1), AliquotaIvaMedia (in hundredths of a percent) and IvaDovuta; or one ERRORE=text line
 * when the declared revenue or fees exceed LIMITE.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LIMITE 5164569.0
#define MAX_CAMPI 1000

static char codici[MAX_CAMPI][7];
static double valori[MAX_CAMPI];
static int nCampi = 0;

static double valore(const char *codice) {
	for (int i = 0; i < nCampi; i++)
		if (strcmp(codici[i], codice) == 0)
			return valori[i];
	return 0;
}

int main(int argc, char **argv) {
	if (argc != 3)
		return 2;
	FILE *in = fopen(argv[1], "r");
	if (in == NULL)
		return 1;
	char riga[700];
	char tipo = ' ';
	while (fgets(riga, sizeof riga, in) != NULL) {
		if (strlen(riga) < 4)
			continue;
		tipo = riga[2];
		for (int pos = 4; pos + 22 <= (int) strlen(riga) && nCampi < MAX_CAMPI; pos += 22) {
			char codice[7], numero[17];
			if (sscanf(riga + pos, "%6s", codice) != 1 || riga[pos] == ' ')
				break;
			memcpy(numero, riga + pos + 6, 16);
			numero[16] = '\0';
			strcpy(codici[nCampi], codice);
			valori[nCampi++] = atof(numero);
		}
	}
	fclose(in);

	int imprese = tipo == '2';
	double dichiarato = valore(imprese ? "P02301" : "Q00101");
	double costi = valore(imprese ? "P02401" : "Q00201");
	double aliquota = imprese
		? (valore("P03001") + valore("P03101") - valore("P03201")) / (valore("P02801") + valore("P02901")) * 100
		: (valore("Q01501") - valore("Q01601")) / (valore("Q01301") + valore("Q01401")) * 100;
	long centesimi = (isnan(aliquota) || isinf(aliquota) || aliquota < 0) ? 0 : lround(aliquota * 100);

	FILE *out = fopen(argv[2], "w");
	if (out == NULL)
		return 1;
	if (dichiarato > LIMITE) {
		fprintf(out, "ERRORE=%s dichiarati superiori al limite di applicazione dei parametri\n",
			imprese ? "Ricavi" : "Compensi");
	} else {
		double maggiore = lround(costi * 1.25 - dichiarato);
		if (maggiore < 0)
			maggiore = 0;
		fprintf(out, "Congruita=%d\n", maggiore == 0 ? 1 : 0);
		fprintf(out, "%s=%.0f\n", imprese ? "MaggiorRicavo" : "MaggioriCompensi", maggiore);
		fprintf(out, "AliquotaIvaMedia=%ld\n", centesimi);
		fprintf(out, "IvaDovuta=%ld\n", lround(maggiore * centesimi / 10000.0));
	}
	return fclose(out) == 0 ? 0 : 1;
}
